/*
 * Runs the options-trading login screen. It reads the saved broker, account and server-address
 * settings and a trade config to build the account-type and security-method choices, checks the
 * typed account, password and local image captcha, then connects to the trade server and sends a
 * login request. Server replies come back through onReceiveMessage, keyed by msg.what and
 * msg.arg1; a successful login can pass through an account hint, a risk dialog, a chained
 * risk-questionnaire fetch (36, 37, 39) or a forced password change before finishLoginFlow saves
 * the account and routes by fromPage. initData relies on fromPage and authCodeMode, which initView
 * sets, so initView must run first.
 */
package com.brisavex.ui.dongfangcaifuzhengquan.login;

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
import android.view.KeyEvent;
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
import com.sellalia.common.net.TradeQqNet;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 期权交易登录界面
 */
public class DongFangCaiFuZhengQuanLoginForQQActivity extends BaseActivity implements View.OnClickListener {
    private static final String logTag = DongFangCaiFuZhengQuanLoginForQQActivity.class.getSimpleName();
	private TextView titleView, backView;
	private TextView qsNameView;
	private ImageView qsIconView, userIconView, authCodeImage;
	private Button loginButton;
	private EditText userEdit, pwdEdit, authCodeEdit;
	private TextView accountTypeView;
	/**
	 * zjzhAccount keeps the full account while userEdit shows only the masked form; accountName is
	 * worked out from both when the user taps login, and that value is sent and saved.
	 */
	private String accountName, tradePassword, zjzhAccount;
	public SPUtils spUtils;
	private LinearLayout loginQqLayout;
	private TextView minuteView;
	private LoginPopupWindow loginPopup;

	private RelativeLayout layout_authcode;
	private Button checkButton;
	private TextView clearView;
	/**
	 * Read from the intent extra "from_which_page" in initView. navigateAfterLogin and
	 * cancelWithResult use it to choose the result code or the next screen; -1 matches no branch
	 * in either.
	 */
	private int fromPage = -1;

	public Gson gson = new Gson();

	private MIniFile tradeCfg = null;
	/**
	 * authCodeMode comes from ini LoginAuthCode/authcode (default 0); only 1 shows the captcha row
	 * and turns on the local check. authType is the account-type code sent as the login type,
	 * taken from saved "account_type_qq" or from the first configured item.
	 */
	private int authCodeMode = -1, authType;
	/**
	 * Security-method code. 0 means the local image captcha, and 4 sends the typed code as
	 * safePwd. It is set by updateAuthCodeView or the chooser dialog, and forced to 1 when a
	 * machine-binding error is retried.
	 */
	private int safeType;
	/**
	 * Captured from the code field when the login is sent, and replaced by the new value when the
	 * password is changed; it is then copied into the session's basic info.
	 */
	private String commandPassword;

	private AuthCode authCodeGenerator = new AuthCode();

	/**
	 * Both arrays are keyed by position 0..n-1 in the order of the config split, so get(i) doubles
	 * as index access in the loops and dialogs.
	 */
	private SparseArray<KeyValue> accountTypeItems = new SparseArray<KeyValue>();
	private SparseArray<KeyValue> authCodeTypeItems = new SparseArray<KeyValue>();

	/**
	 * Server address list handed to connectTradeServer. It is rebuilt from saved "addr_trade_qq",
	 * filtered against "select_addr_trade_qq".
	 */
	private List<String> addressList;
	/**
	 * True while the server chooser is open, so showErrorDialog does not stack an error dialog
	 * over it.
	 */
	private boolean addressDialogShowing;
	protected QlMobileApp mobileApp;
	/**
	 * One-character index cut from QQBIniURL. The three chained questionnaire requests all reuse
	 * it, and it is passed on to RiskCheckActivity.
	 */
	private String protocolIndex;
	
	/**
	 * Filled from reply 36, extended with answers from reply 37, and serialized to
	 * RiskCheckActivity on reply 39.
	 */
	private List<RiskCheckData> riskQuestions=new ArrayList<>();

	@Override
	protected void setContentLayout(Bundle savedInstanceState) {
		// When the SMS switch is on and no phone number is stored, phone verification opens with
		// request code 1 before the layout is set. onActivityResult closes this screen if that
		// step is cancelled.
		if (iniFile.ReadInt("SmsSwitch", "switch", 0)==1){
			if (TextUtils.isEmpty(app.spUtils.getString("phone"))){
				Intent intent = new Intent(this, AuthCodeActivity.class);
				intent.putExtra("from_which_page", 9);
				startActivityForResult(intent, 1);
			}
		}
		setContentView(R.layout.ql_activity_login_qq);
		mobileApp = QlMobileApp.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE blocks screenshots and screen recording of the password fields when the
		// config forbids them.
		if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled request 1 means phone verification was abandoned, so the login cannot go on.
		if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
			finish();
		} else if (resultCode == 577) {
			zjzhAccount = data.getStringExtra("account_qq_zjzh");
			userEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
			userEdit.setSelection(userEdit.getText().toString().trim().length());
		}
	}

	/**
	 * Delivered on the main thread by EventBus when a broker is chosen. The code and name are
	 * saved so restoreBrokerInfo can rebuild the broker on the next launch.
	 */
	@Subscribe(threadMode= ThreadMode.MAIN)
	public void onEvent(BrokersEvent event){
		BrokersInfo brokersInfo=event.getBrokers();
		if(brokersInfo==null) return;
		showBrokerInfo(brokersInfo);
		app.spUtils.putInt("brokers_code",brokersInfo.qsdm);
		app.spUtils.putString("brokers_name", brokersInfo.qsName);
	}
	/**选择券商界面*/
	private View.OnClickListener brokerClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(view.getId()==R.id.rl_account){
				startActivity(new Intent(context, QLSelectBrokersActivity.class));
			}
		}
	};
	
	@Override
	protected void initListener() {
		backView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		loginQqLayout.setOnClickListener(this);
		userIconView.setOnClickListener(this);
		authCodeImage.setOnClickListener(this);
		findViewById(R.id.iv_accType).setOnClickListener(this);
		checkButton.setOnClickListener(this);
		clearView.setOnClickListener(this);
	}

	/**
	 * Runs only when ini login/qsdm reads 0; any other value, including the missing-key default
	 * -1, skips all broker handling. A nonzero saved "brokers_code" rebuilds BrokersInfo and goes
	 * through showBrokerInfo, which also rebuilds the address list and reloads the trade config.
	 */
	public void restoreBrokerInfo(){
		if(iniFile.ReadInt("login","qsdm",-1)!=0)
			return;
		if(app.spUtils.getInt("brokers_code")!=0)
		{
			app.mBrokersInfo=new BrokersInfo();
			app.mBrokersInfo.qsdm=app.spUtils.getInt("brokers_code");
			app.mBrokersInfo.qsName=app.spUtils.getString("brokers_name");
			showBrokerInfo(app.mBrokersInfo);
		}
		else
		{
			qsNameView.setText("请选择券商");
		}
		
		findViewById(R.id.iv_accType).setOnClickListener(this);
		// The broker row opens the broker list unless a broker is already set and a stock login is
		// active.
		if(!(app.mBrokersInfo!=null&&app.isGpLogin))
			findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
	}
	@Override
	protected void initData() {
		// showBrokerInfo, reached from restoreBrokerInfo, already calls loadTradeConfig. Loading
		// again here is harmless because loadTradeConfig clears both item arrays before refilling
		// them.
		restoreBrokerInfo();
		loadTradeConfig();
		titleView.setText(R.string.ql_option_trade_login);

		try {
			// Account priority is the intent extra first, then an empty field when fromPage is 3,
			// then the last saved "account_qq".
			String account = getIntent().getStringExtra("account_qq_zjzh");

			if (TextUtils.isEmpty(account)) {
				if (fromPage == 3) {
					account = "";
				} else {
					account = app.spUtils.getString("account_qq");
				}
			}
			zjzhAccount = account;

			userEdit.setText(StringUtils.maskSensitive(account));
			userEdit.setSelection(userEdit.getText().toString().trim().length());

		} catch (Exception e) {
			L.e(e.getMessage());
		}
		
		// A saved keep-alive minute count wins and is copied into app.ProgressTimeQQ; otherwise
		// the app's current value is shown.
		String progStr = app.spUtils.getString("ProgressTimeQQ_progress");
		
		if(!TextUtils.isEmpty(progStr))
		{
			minuteView.setText(progStr+"分钟");
			app.ProgressTimeQQ=progStr;
		}
		else
		{
			minuteView.setText(app.ProgressTimeQQ+"分钟");
		}
		// The captcha row and its first image appear only when authCodeMode is 1.
		if (authCodeMode == 1) {
			layout_authcode.setVisibility(View.VISIBLE);
			refreshAuthCode();
		} else {
			layout_authcode.setVisibility(View.GONE);
		}
		
		// Recomputed from the saved keys, so it matches whatever showBrokerInfo may have just
		// written.
		List<String> addrList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"),
				app.spUtils.getString("select_addr_trade_qq"));
		addressList = addrList;
	}
	
	@Override
	protected void initView() {
		try {
			// fromPage must be set before initData, which tests it when choosing the default
			// account.
			fromPage = getIntent().getIntExtra("from_which_page", -1);
		} catch (Exception e) {
			L.e(e.getMessage());
		}
		// The default 0 keeps the captcha row hidden unless the ini file turns it on.
		authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
		titleView = (TextView) findViewById(R.id.tv_title);
		backView = (TextView) findViewById(R.id.tv_back);
		qsNameView = (TextView) findViewById(R.id.tv_qs);
		qsIconView = (ImageView) findViewById(R.id.iv_qsicon);
		userEdit = (EditText) findViewById(R.id.et_user);
		pwdEdit = (EditText) findViewById(R.id.et_pwd);
		accountTypeView = (TextView) findViewById(R.id.tv_type);
		loginButton = (Button) findViewById(R.id.btn_login_trade);
		loginQqLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);
		minuteView = (TextView) findViewById(R.id.tv_loginqq_minute);
		userIconView = (ImageView) findViewById(R.id.iv_user);
		authCodeEdit = (EditText) findViewById(R.id.et_authCode);
		authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
		layout_authcode = (RelativeLayout) findViewById(R.id.rl_login_authcode);
		clearView=(TextView) findViewById(R.id.tv_clear);
		spUtils = SPUtils.getInstance(this);
		// COUNTQQ is the highest saved account slot index; updateSavedAccounts scans and grows
		// from it.
		app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
		checkButton = (Button) findViewById(R.id.bt_check);

		// Shows the clear button whenever the account field holds text.
		userEdit.addTextChangedListener(userTextWatcher);
	}

	TextWatcher userTextWatcher=new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Clearing the field through tv_clear also lands here and hides the button.
			if (editable.length()>0){
				clearView.setVisibility(View.VISIBLE);
			}else {
				clearView.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The login checks run in order: network, account not empty, account resolved, password
		// not empty, local captcha, then phone-state permission. Each failing check shows its own
		// message and stops.
		if (id == R.id.btn_login_trade) {
			// 登录交易前检查网络状态
			String account = userEdit.getText().toString().trim();
			tradePassword = pwdEdit.getText().toString().trim();

			if (!NetUtils.isNetWorkConnected(this)) {
				showErrorMessage("请检查网络是否连接!");
				return;
			}
			if (TextUtils.isEmpty(account)) {
				showToast("输入账户不能为空！");
				return;
			}
			accountName = StringUtils.replaceIfMasked(account, zjzhAccount);
			if (TextUtils.isEmpty(tradePassword)) {
				showToast("输入密码不能为空！");
				return;
			}
			// checkAuthCode shows its own error and refreshes the image, so a false result needs
			// nothing more here.
			if (!checkAuthCode()) {
				// 检查验证码
			} else {
				//检查敏感权限
				if(ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED){
					L.i(logTag, "READ_PHONE_STATE Permission Denied");
					PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null,false);
				}else{
					L.i(logTag, "READ_PHONE_STATE Permission 已授权");
					// Device identifiers are stored on app, and sendTradeLogin copies them into
					// the login request.
					app.IMEI=NetUtils.getIMEI(activity);
					app.IMSI=NetUtils.getIMSI(activity);
					app.ICCID=NetUtils.getICCID(activity);
					app.LINENUMBER=NetUtils.getLineNumber(activity);
					// Only opens the connection; the login itself is sent when the net replies
					// with what 100 and arg1 0.
					connectTradeServer(addressList);
				}
			}

		} else if (id == R.id.layout_loginqq_on) {
			// A new popup is built on every tap, so the minute choice is always offered fresh.
			loginPopup = new LoginPopupWindow(DongFangCaiFuZhengQuanLoginForQQActivity.this, 0);
			loginPopup.setAnimationStyle(R.style.PopupAnimation);
			if (loginPopup.isShowing()) {
				loginPopup.dismiss();
			}else {
				loginPopup.showAtLocation(loginQqLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
				loginPopup.isShowing();
				// The chosen minutes are saved under "ProgressTimeQQ_progress", the same key
				// initData reads back.
				loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
					@Override
					public void onInput(String k) {
						minuteView.setText(k + "分钟");
						app.spUtils.putString("ProgressTimeQQ_progress", k);
						app.ProgressTimeQQ = k;
					}
				});
			}
		} else if (id == R.id.tv_back) {
			cancelWithResult();
			finish();
		} else if (id == R.id.iv_user) {
			// Opens account management with page code 13 and request code 0.
			Intent accountIntent = new Intent(this, AccountManageActivity.class);
			accountIntent.putExtra("from_which_page_account", 13);
			startActivityForResult(accountIntent, 0);
		} else if (id == R.id.iv_authCode) {// 刷新验证码
			refreshAuthCode();
		} else if (id == R.id.iv_accType) {
			L.i(logTag, "点击选择账号类型"+accountTypeItems.size());
			// The type chooser opens only when the config lists more than one account type.
			if (accountTypeItems.size() <= 1) {
				return;
			}
			showAccountTypeDialog(accountTypeItems);
		} else if (id == R.id.bt_check) {
			// Same rule for the security-method chooser.
			if (authCodeTypeItems.size() <= 1) {
				return;
			}
			showAuthCodeTypeDialog(authCodeTypeItems);
		} else if (id == R.id.tv_clear) {
			userEdit.setText("");
		}
	}

	/**
	 * Only fromPage 2 and 9 get an explicit RESULT_CANCELED; other callers receive the default
	 * result.
	 */
	private void cancelWithResult() {
		if (fromPage == 2) {
			setResult(Activity.RESULT_CANCELED);
		} else if (fromPage == 9) {
			setResult(Activity.RESULT_CANCELED);
		}
	}


	/**登录成功后进行的页面跳转*/
	private void navigateAfterLogin() {
		// The login account is saved as the default for next time before the saved-account list is
		// updated.
		app.spUtils.putString("account_qq", accountName);
		updateSavedAccounts();
		// Result codes go to callers waiting for a result: 2 and 9 get RESULT_OK, 12 gets 986 and
		// 15 gets 985. Pages 7, 5, 8, 6 and 13 start a fixed screen; for example, 13 opens
		// TradeActivity with trade_index 0.
		if (fromPage == 2) {
			setResult(Activity.RESULT_OK);
		} else if (fromPage == 3) {
			finish();
		} else if (fromPage == 7) {
			startActivity(new Intent(this, OptionsQueryManageActivity.class)
					.putExtra("query_type", "opt_期权历史成交"));
		} else if (fromPage == 5) {
			startActivity(new Intent(this, LockUnlockActivity.class));
		} else if (fromPage == 8) {
			startActivity(new Intent(this, ExerciseActivity.class));
		} else if(fromPage == 6) {
			startActivity(new Intent(this, QQTransferActivity.class));
		} else if (fromPage == 9) {
			setResult(Activity.RESULT_OK);
		} else if (fromPage == 12) {
			setResult(986);
		} else if (fromPage == 13) {
			Intent intent = new Intent(this, TradeActivity.class);
			intent.putExtra("trade_index", 0);
			startActivity(intent);
		} else if (fromPage == 15) {
			setResult(985);
		} else if(fromPage == 19){
			// Pages 19 and 10 forward this screen's own intent with all its extras, retargeted to
			// the next activity.
			Intent intent = getIntent();
			intent.setClass(this, QLPolicySelectActivity.class);
			startActivity(intent);
		} else if (fromPage == 10) {
			Intent intent = getIntent();
			intent.setClass(this, RiseFallActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the cancel result and finishes, then still passes the key to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			cancelWithResult();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initParams() {

	}

	@Override
	public void onReceiveMessage(Message msg) {
		String cmd;
		
		// what 100 carries successful replies, with the sub-type in arg1. 102 and 106 carry errors
		// or messages, and 204 is handled as a connection failure.
		switch (msg.what) {
		case 100:
			// arg1 0 follows a successful connect. The password and the code field are read again
			// so a late edit is used, then the public IP lookup runs before the login request is
			// sent.
			if (msg.arg1 == 0) {
				tradePassword = pwdEdit.getText().toString().trim();
				commandPassword=authCodeEdit.getText().toString().trim();
				loginWithRealIp(accountName, tradePassword, authType);
			} else if (msg.arg1 == 1) { // 登录交易成功
				dismissProgressDialog();

				// The session's auth details are stored on the account info. The risk, mutual-info
				// and password-change requests read ZJZH and PassWord from there.
				AccountInfo.BasicInfo accoutBasic = app.qqAccountInfo.mBasicInfo;
				accoutBasic.safeType=safeType;
				accoutBasic.accountType=authType;
				accoutBasic.PassWord=tradePassword;
				accoutBasic.CommandPassWord=commandPassword;
				// With qqSdxEnable, a non-empty AccountHint is shown first and its button leads on
				// to the risk dialog; without it the login completes at once.
				if(mobileApp.qqSdxEnable)
				{
					String accountHint = mobileApp.qqAccountInfo.mBasicInfo.AccountHint;
					if (!TextUtils.isEmpty(accountHint)) {
						Bundle bundle = new Bundle();
						bundle.putString("dialog_content", accountHint);
						bundle.putString("dialog_button", getString(R.string.ql_ok));
						final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
						dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
							@Override
							public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
								dialog.dismiss();
								showRiskInfoDialog();
							}
						});
						dialog.show(getSupportFragmentManager(), "accounthint");
					}
					else
					{
						showRiskInfoDialog();	
					}
				}
				else
				{
					finishLoginFlow();
				}
			} else if (msg.arg1 == 25) { // 修改认证口令成功
				showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
				app.qqAccountInfo.mBasicInfo.CommandPassWord=commandPassword;
				app.isTradeLogin = true;
				navigateAfterLogin();
				saveLoginTime();
				finish();
			} else if (msg.arg1 == 36) {// 取试题信息
				L.e(logTag, "handlerRecvMsg: 取试题信息成功");
				MDBFNew tdbf = (MDBFNew) msg.obj;
				riskQuestions.clear();
				int count = tdbf.getRecordCount();
				for (int i = 0; i < count; i++) {
					tdbf.seek(i);
					int questNo = tdbf.getInt(682);
					String topic = tdbf.getString(685);
					RiskCheckData riskCheckData = new RiskCheckData();
					riskCheckData.questNo = questNo;
					riskCheckData.orderNum = i + 1;
					riskCheckData.title = riskCheckData.orderNum + "、" + topic;
					riskQuestions.add(riskCheckData);
				}
				// The next step of the chain sends query 37 with the same protocolIndex.
				requestRiskQuestions(protocolIndex);
			} else if (msg.arg1 == 37) { // 取答案信息
				L.e(logTag, "handlerRecvMsg: 取取答案信息成功");
				MDBFNew tdbf = (MDBFNew) msg.obj;
				int count = tdbf.getRecordCount();

				for (int i = 0; i < count; i++) {
					tdbf.seek(i);
					String answerName = tdbf.getString(687);
					// Each answer record is matched to its question by number through
					// getDataFromQuestNo; answers whose number matches no question are dropped.
					RiskCheckData riskCheckData = RiskCheckData.getDataFromQuestNo(tdbf.getInt(682), riskQuestions);
					if (riskCheckData != null) {
						riskCheckData.chooseItem.add(answerName);
					}
				}
				// The last step sends query 39 for the paper itself.
				requestRiskAnswers(protocolIndex);
			} else if (msg.arg1 == 39) { // 取试卷信息
				L.e(logTag, "handlerRecvMsg: 取试卷信息成功");
				MDBFNew tdbf = (MDBFNew) msg.obj;
				// The paper title is read from the current record. The questions go over as a
				// Serializable list, which ArrayList satisfies.
				String paperTitle = tdbf.getString(693);
				try {
					Intent intent = new Intent(this, RiskCheckActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("paper_title", paperTitle);
					bundle.putString("protical_index", protocolIndex);
					bundle.putInt("from_where", 1);
					bundle.putSerializable("paper_item", (Serializable) riskQuestions);
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (Exception e) {
					L.e(e.getMessage());
				}
			}
			
			
			break;
		case 102:
			// Only String payloads are handled, and only when suppressErrorTip is off; either way
			// the captcha is refreshed below.
			if (msg.obj instanceof String && !suppressErrorTip) {
				cmd = (String) msg.obj;
				// 账户已做过机器绑定时，改用安全方式1重新登录
				if (iniFile.ReadInt("login", "qsdm", 0) == 34) {
					if (cmd.contains("您的账户已做过机器绑定")) {
						L.e("您的账户已做过机器绑定");
						safeType = 1;
						loginWithRealIp(accountName, tradePassword, authType);
						return;
					}
				}
				dismissProgressDialog();
				// A connect-failure text gets the dialog that offers a server choice. Other texts
				// are shown as a message unless an error dialog is already up.
				if (cmd.contains("连接交易服务器失败")) {
					showErrorDialog("连接交易服务器失败!");
					return;
				} else {
					if (dialogUtils==null||!dialogUtils.isShowing()) {
						showErrorMessage((String) msg.obj);
					}
				}
			}
			// Every failed attempt leaves a fresh captcha, so the previous code cannot be reused.
			refreshAuthCode();
			break;
		case 106:
			dismissProgressDialog();
			// arg1 1 is treated as a connection failure; any other value shows its String payload
			// as a toast.
			if (msg.arg1 != 1) {
				if (msg.obj instanceof String) {
					showToast((String) msg.obj);
				}
			} else {
				showErrorDialog("连接交易服务器失败!");
			}
			refreshAuthCode();
			break;
		case 204:
			dismissProgressDialog();
			// Tells a dropped network apart from an unreachable server. Only the server case
			// offers the server chooser.
			if (NetUtils.isNetWorkConnected(context)) {
				showErrorDialog("连接交易服务器失败!");
			} else {
				Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
			}
			refreshAuthCode();
			break;
		default:
			break;
		}
	}
	
	/**展示风险确认框*/
	private void showRiskInfoDialog() {
		// With no RiskInfo the login completes directly. Otherwise the dialog's button value "0"
		// to "4" is read against ForceRiskBJ.
		final String riskinfo = mobileApp.qqAccountInfo.mBasicInfo.RiskInfo;
		if (!TextUtils.isEmpty(riskinfo)) {
			Bundle bundle = new Bundle();
			bundle.putString("dialog_content", riskinfo);
			bundle.putString("dialog_button", mobileApp.qqAccountInfo.mBasicInfo.MutualInfo);
			final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
			final String forceRiskBj=mobileApp.qqAccountInfo.mBasicInfo.ForceRiskBJ;
			dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
				@Override
				public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
					dialog.dismiss();
					// For an empty or "0" ForceRiskBJ, value "0" leaves the user on this screen
					// and any other value completes the login.
					if(TextUtils.isEmpty(forceRiskBj)||"0".equals(forceRiskBj))
					{
						if("0".equals(item.value)) return;
						finishLoginFlow();
					}
					// For "1", values 1 and 2 complete the login, while 3 and 4 open QQBIniURL or
					// start the questionnaire. The method then returns, so the "2" handling below
					// is never reached.
					if("1".equals(forceRiskBj))
					{
						if("0".equals(item.value)) return;
						if("1".equals(item.value)||"2".equals(item.value))
						{
							finishLoginFlow();
						}
						else if("3".equals(item.value)||"4".equals(item.value))
						{
							String strURL = mobileApp.qqAccountInfo.mBasicInfo.QQBIniURL;
							if(!TextUtils.isEmpty(strURL))
							{
								// Any URL starting with http, including https, goes to the system
								// viewer.
								if (strURL.toLowerCase().startsWith("http")||strURL.toLowerCase().startsWith("https")) {
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									Uri content_url = Uri.parse(strURL);
									intent.setData(content_url);
									startActivity(intent);
								} else {
									// For a non-URL value, protocolIndex is the first character of
									// the second comma field; for example "x,2" gives "2". That
									// starts the 36/37/39 chain.
									protocolIndex = strURL.split(",")[1].substring(0,1);
									L.d(logTag, "mutualInfoClick: "+protocolIndex);
									requestRiskInfo(protocolIndex);
								}
							}
						}
						return;
					}
					final String mutualBj = mobileApp.qqAccountInfo.mBasicInfo.MutualBJ;
					// For "2", the choice is reported through sendMutualInfo when MutualBJ is "1",
					// even for value "0", which still does not complete the login.
					if("2".equals(forceRiskBj))
					{
						if("0".equals(item.value))
						{
							if("1".equals(mutualBj))
								sendMutualInfo(item.value);
						}else if("1".equals(item.value)||"2".equals(item.value))
						{
							if("1".equals(mutualBj))
							{
								sendMutualInfo(item.value);
								finishLoginFlow();
							}
							else
								finishLoginFlow();
						}
						else if("3".equals(item.value)||"4".equals(item.value))
						{
							String strURL = mobileApp.qqAccountInfo.mBasicInfo.QQBIniURL;
							if(!TextUtils.isEmpty(strURL))
							{
								if (strURL.toLowerCase().startsWith("http")||strURL.toLowerCase().startsWith("https")) {
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									Uri content_url = Uri.parse(strURL);
									intent.setData(content_url);
									startActivity(intent);
								} else {
									protocolIndex = strURL.split(",")[1].substring(0,1);
									L.d(logTag, "mutualInfoClick: "+protocolIndex);
									requestRiskInfo(protocolIndex);
								}
							}
						}
					}
				}
			});
			dialog.show(getSupportFragmentManager(), "riskInfo");
		} else {
			finishLoginFlow();
		}
	}

	/**完成登录：需要修改口令时弹出修改框，否则保存登录信息并跳转*/
	private void finishLoginFlow() {
		// loginType "1" forces a command-password change first. Its success reply (arg1 25) then
		// completes the login instead of this else branch.
		if ("1".equals(mobileApp.qqAccountInfo.mBasicInfo.loginType)) {
			showModifyPasswordDialog();
		} else {
			mobileApp.isTradeLogin = true;
			navigateAfterLogin();
			saveLoginTime();
			finish();
		}
	}
	
	/**确认互动交互项*/
	private void sendMutualInfo(String mutualValue) {
		// Each network request here rebinds the net's handler to mainHandler so its reply reaches
		// this screen's onReceiveMessage.
		SdxInfo sdxInfo = new SdxInfo();
		sdxInfo.zjzh = mobileApp.qqAccountInfo.mBasicInfo.ZJZH;
		sdxInfo.tradePwd = mobileApp.qqAccountInfo.mBasicInfo.PassWord;
		sdxInfo.mutualValue=mutualValue;
		if (mobileApp != null) {
			TradeQqNet ql = mobileApp.mTradeqqNet;
			if (ql != null) {
				ql.setHandler(mainHandler);
				mobileApp.mTradeqqNet.sendSdxQuery4(sdxInfo);
			}
		}
	}
	
	/**请求风险测评信息*/
	private void requestRiskInfo(String protocolIndex){
		// Sends query 36; the questions it returns start the chain handled in onReceiveMessage.
		SdxInfo sdxInfo = new SdxInfo();
		sdxInfo.zjzh = mobileApp.qqAccountInfo.mBasicInfo.ZJZH;
		sdxInfo.tradePwd = mobileApp.qqAccountInfo.mBasicInfo.PassWord;
		sdxInfo.ProtocalIndex=protocolIndex;
		if (mobileApp != null) {
			TradeQqNet ql = mobileApp.mTradeqqNet;
			if (ql != null) {
				ql.setHandler(mainHandler);
				mobileApp.mTradeqqNet.sendSdxQuery36(sdxInfo);
			}
		}
	}

	/**试题取到后继续请求测评数据*/
	private void requestRiskQuestions(String protocolIndex) {
		// Sends query 37 once the questions are in.
		SdxInfo sdxInfo = new SdxInfo();
		sdxInfo.zjzh = mobileApp.qqAccountInfo.mBasicInfo.ZJZH;
		sdxInfo.tradePwd = mobileApp.qqAccountInfo.mBasicInfo.PassWord;
		sdxInfo.ProtocalIndex=protocolIndex;
		if (mobileApp != null) {
			TradeQqNet ql = mobileApp.mTradeqqNet;
			if (ql != null) {
				ql.setHandler(mainHandler);
				mobileApp.mTradeqqNet.sendSdxQuery37(sdxInfo);
			}
		}
	}

	/**答案取到后继续请求试卷信息*/
	private void requestRiskAnswers(String protocolIndex) {
		// Sends query 39 once the answers are in.
		SdxInfo sdxInfo = new SdxInfo();
		sdxInfo.zjzh = mobileApp.qqAccountInfo.mBasicInfo.ZJZH;
		sdxInfo.tradePwd = mobileApp.qqAccountInfo.mBasicInfo.PassWord;
		sdxInfo.ProtocalIndex=protocolIndex;
		if (mobileApp != null) {
			TradeQqNet ql = mobileApp.mTradeqqNet;
			if (ql != null) {
				ql.setHandler(mainHandler);
				mobileApp.mTradeqqNet.sendSdxQuery39(sdxInfo);
			}
		}
	}
	
	/**
	 * Items in the "账号类型" and "安全方式" entries of the login section are separated by '|' and their
	 * fields by ','. An account item takes field 1 as its label and field 2 as its code; a
	 * security item takes field 1 as its label and field 3 as its code.
	 */
	private void loadTradeConfig() {
		if (tradeCfg == null) {
			tradeCfg = app.getTradeCfg();
		}
		String accountTypeItem = tradeCfg.ReadString("login", "账号类型", "");
		String authCodeItem = tradeCfg.ReadString("login", "安全方式", "");
		
		app.fileVersion = tradeCfg.ReadString("base", "ver", "");
		L.i(logTag, "账号类型:" + accountTypeItem);
		L.i(logTag, "安全方式:" + authCodeItem);

		// An empty setting still splits into one element, so item 0 always exists and get(0) below
		// returns an item.
		String[] accountTypeArray = accountTypeItem.split("\\|");

		// With one account type or none, the chooser arrow is hidden.
		if (accountTypeArray.length<=1) {
			findViewById(R.id.iv_accType).setVisibility(View.GONE);
		}

		authCodeTypeItems.clear();
		accountTypeItems.clear();
		
		if (accountTypeArray.length > 0) {
			for (int i = 0; i < accountTypeArray.length; i++) {
				KeyValue device = new KeyValue();
				device.label = STD.getValue(accountTypeArray[i], 1, ',');
				device.code = STD.getValueInt(accountTypeArray[i], 2, ',');
				STD.getValueInt(accountTypeArray[i], 3, ',');
				accountTypeItems.put(i, device);
			}
		}
		
		// Saved type, or else the first configured code. Code 7 shows the customer-number label
		// and anything else the fund-account label.
		int idx = app.spUtils.getInt("account_type_qq", -1);
		if(idx==-1)
		{
			idx=accountTypeItems.get(0).code;
		}
		if(idx==7)
		{
			accountTypeView.setText("账户类型(客户号)");
		}
		else
		{
			accountTypeView.setText("账户类型(资金账号)");
		}
		authType = idx;
		
		String[] authCodeArray = authCodeItem.split("\\|");
		if (accountTypeArray.length > 0) {
			for (int i = 0; i < authCodeArray.length; i++) {
				KeyValue device = new KeyValue();
				device.label = STD.getValue(authCodeArray[i], 1, ',');
				device.code = STD.getValueInt(authCodeArray[i], 3, ',');
				int serviceIndex = STD.getValueInt(authCodeArray[i], 2, ',');
				authCodeTypeItems.put(i, device);
			}
		}
		// updateAuthCodeView picks safeType and sets up the code field to match.
		updateAuthCodeView();
	}
	
	/**
	 * Clears the first slot in 0..COUNTQQ saved with the same account name, then appends a new
	 * slot. For example, with COUNTQQ 3 and the account in slot 2, slot 2 is cleared, the account
	 * is written to QQ_Account4, and 4 is saved as the count.
	 */
	private void updateSavedAccounts() {
		for (int i = 0; i < app.COUNTQQ + 1; i++) {
			if (AccountTool.getUser(gson, spUtils, "QQ_Account" + i) != null) {
				if (TextUtils.equals(AccountTool.getUser(gson, spUtils, "QQ_Account" + i).accName, accountName)) {
					AccountTool.clearUser(spUtils, "QQ_Account" + i);
					break;
				}
			}
		}
		
		addQqAccount();
		app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
	}
	
	private void updateAuthCodeView() {
		if (authCodeTypeItems.size()>0) {
			// Saved security method, or else the first configured code.
			int security = app.spUtils.getInt("auth_code_qq", -1);
			if (security == -1) {
				security = authCodeTypeItems.get(0).code;
			}
			// 只配置了一种安全方式
			if (authCodeTypeItems.size()==1) {
				// With a single method, code 0 shows the captcha image and hides the switch
				// button; any other code hides the image and shows a numeric password field
				// labelled with that method.
				if (authCodeTypeItems.get(0).code == 0) {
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
					checkButton.setText(authCodeTypeItems.get(0).label);
				}
			} else if (authCodeTypeItems.size()>1) {
				// With several methods, the button shows the label whose code matches; code 0 also
				// shows the captcha image.
				for (int i = 0; i < authCodeTypeItems.size(); i++) {
					if (authCodeTypeItems.get(i).code == security) {
						checkButton.setText(authCodeTypeItems.get(i).label);
						break;
					}
				}

				if (security == 0) {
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
			// safeType changes only when at least one method is configured; otherwise it keeps its
			// previous value.
			safeType = security;
		}
	}

	private void saveLoginTime() {
		// Stores the current local time, formatted to the second, under "login_time_qq".
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = simpleDateFormat.format(new Date());
		L.e("当前时间：" + time);
		app.spUtils.putString("login_time_qq", "" + time);
	}
	
	private void addQqAccount() {
		// The count goes up before saving, so each login gets a new slot. The record holds the
		// account name, the password and every shareholder account from the session.
		app.COUNTQQ++;
		Account account = new Account();
		String name = accountName;
		String pwd = tradePassword;
		account.accName = name;
		account.accPwd = pwd;
		for (AccountInfo.StockHolderInfo qqiLst : app.qqAccountInfo.gdzhList) {
			String gd = qqiLst.gdzh;
			Shares shares = new Shares();
			shares.shaName = gd;
			account.lst.add(shares);
		}
		AccountTool.saveUser(account, gson, spUtils, "QQ_Account" + app.COUNTQQ);
	}

	private void showAddressDialog() {
		// Returns silently when no addresses are saved. Each title is field 2 of the entry, and
		// the current server is marked and preselected.
		final List<String> serverAddressList = app.spUtils.getArray("addr_trade_qq");
		String mServiceAddress = app.mConnectAddress.qqAddress;
		if (serverAddressList == null
				|| serverAddressList.size() < 1) {
			return;
		}
		List<String> addressList = new ArrayList<String>();
		int selectPosition = 0, idx = 0;
		for (String item : serverAddressList) {
			String title = STD.getValue(item, 2, '|');
			if (TextUtils.equals(item, mServiceAddress)) {
				title += " (当前连接服务器)";
				selectPosition = idx;
			}
			addressList.add(title);
			idx++;
		}
		addressDialogShowing=true;
		SingleChoiceDialog dialog = new SingleChoiceDialog(this);
		dialog.setTitle("选择交易服务器");
		dialog.setData(addressList, selectPosition, new SingleChoiceDialog.IOnClickListener() {
			@Override
			public void onSelected(String value, int index) {
				List<String> items = new ArrayList<String>();
				// The chosen entry becomes a one-item list, so the connection tries only that
				// server.
				items.add(serverAddressList.get(index));
				L.i("address==选择==>" + items.get(0));
				connectTradeServer(items);
				addressDialogShowing=false;
			}
		});
		dialog.show();
	}

	private void connectTradeServer(List<String> addressList) {
		addressDialogShowing = false;
		// The progress dialog stays up until a reply or an error dismisses it. A null net after
		// init means the list gave no usable address.
		showProgressDialog("登录中，请稍侯...");
		app.initQqTradeNet(addressList);
		if (app.mTradeqqNet == null) {
			Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
			dismissProgressDialog();
		} else {
			// The handler is set before connecting so every reply comes to onReceiveMessage.
			app.mTradeqqNet.setHandler(mainHandler);
			L.i(logTag, "是否断开连接：" + app.mTradeqqNet.isConnected());
			if (!app.mTradeqqNet.isConnected()) {
				app.mTradeqqNet.startKeepAlive();
			} else {
				app.mTradeqqNet.startConnection("20090514.01");
			}
		}
	}

	private boolean checkAuthCode() {
		// 只有图形验证码方式需要本地校验
		if (safeType == 0) {
			String authCode = authCodeEdit.getText().toString().trim();
			if (authCodeMode == 1) {
				if (authCode.length() < 1) {
					showErrorMessage("请输入验证码!");
					return false;
				}
				if (!authCodeText.equals(authCode)) {
					showErrorMessage("验证码不正确!");
					refreshAuthCode();
					return false;
				}
			}
		}
		return true;
	}

	private String authCodeText;

	private void refreshAuthCode() {
		// Each refresh makes a new 4-character code. Debug builds prefill it when the captcha
		// method is active; release builds clear the field.
		authCodeText = authCodeGenerator.genAuthCode(4);
		authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeText));
		authCodeGenerator.createAuthCode(authCodeText).getBitmap().recycle();
		if (QlMobileApp.getInstance().getIsDebug()) {
			if (safeType == 0) {
				authCodeEdit.setText(authCodeText);
			}
		} else {
			authCodeEdit.setText("");
		}
	}

	private DialogUtils dialogUtils;
	private void showErrorDialog(String str) {
		// Skipped while the server chooser is open. Any dialog already showing is replaced, and OK
		// opens the server chooser.
		if (addressDialogShowing) {
			return;
		}
		try {
			if(dialogUtils!=null&&dialogUtils.isShowing()){
				dialogUtils.cancel();
				dialogUtils.dismiss();
				dialogUtils=null;
			}
			dialogUtils=new DialogUtils(this, "提示", str, null, true);
			dialogUtils.setonClick(new IClickCallBack() {
				@Override
				public void onClickOk() {
					showAddressDialog();
					dialogUtils.dismiss();
				}

				@Override
				public void onClickCancel() {
					dialogUtils.dismiss();
				}

			});
			dialogUtils.show();
		} catch (Exception e) {
			L.e(logTag + "--->DialogShow:" + e.toString());
		}
	}

	private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
		String[] array = new String[items.size()];
		int index = 0;
		for (int i = 0; i < items.size(); i++) {
			// Preselects the item whose code equals authType; if none matches, item 0 is
			// preselected.
			if (items.get(i).code == authType) {
				index = i;
			}
			array[i] = items.get(i).label;
		}
		MultifunctionDialog dialog = new MultifunctionDialog(this);
		dialog.showChoiceWithSelection(array, index, new MultifunctionDialog.IOnClickListener() {
			@Override
			public void onChoice(String value, int index) {
				// The choice is saved so loadTradeConfig restores it next time.
				app.spUtils.putInt("account_type_qq", items.get(index).code);
				authType = items.get(index).code;
				if(items.get(index).code == 7){
					accountTypeView.setText("账户类型(客户号)");
				}else{
					accountTypeView.setText("账户类型(资金账号)");
				}
			}
		});
		dialog.show();
	}

	private void showAuthCodeTypeDialog(final SparseArray<KeyValue> items) {
		String[] array = new String[items.size()];
		int index = 0;
		for (int i = 0; i < items.size(); i++) {
			// Preselects the item matching safeType. Choosing code 0 shows a fresh captcha; any
			// other code hides it and clears the field.
			if (items.get(i).code == safeType) {
				index = i;
			}
			array[i] = items.get(i).label;
		}
		MultifunctionDialog dialog = new MultifunctionDialog(this);
		dialog.showChoiceWithSelection(array, index, new MultifunctionDialog.IOnClickListener() {
			@Override
			public void onChoice(String value, int index) {
				app.spUtils.putInt("auth_code_qq", items.get(index).code);
				safeType = items.get(index).code;
				if (items.get(index).code == 0) {
					authCodeImage.setVisibility(View.VISIBLE);
					authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
					authCodeEdit.setHint("请输入验证码");
					refreshAuthCode();
				}else{
					authCodeImage.setVisibility(View.GONE);
					authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					authCodeEdit.setHint("请输入口令验证码");
					authCodeEdit.setText("");
				}
				checkButton.setText(value);
			}
		});
		dialog.show();
	}

	public void loginWithRealIp(final String account, final String tradePwd, final int authType) {
		// Tries to get the public IP first and falls back to the local address if that fails; the
		// login is sent either way.
		QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
			@Override
			public void doSuccess(String ip) {
				sendTradeLogin(account, tradePwd, authType, ip);
			}

			@Override
			public void doFailure() {
				sendTradeLogin(account, tradePwd, authType, NetUtils.getLocalIpAddress());
			}
		});
	}

	private void sendTradeLogin(String account, String tradePwd, int authType, String ip) {
		L.i(logTag, "IMEI:"+app.IMEI);
		TradeLoginBean dlh = new TradeLoginBean();
		dlh.type = authType;
		// att and market are fixed at 6 and 0. safePwd carries the typed code only for method 4.
		dlh.att = 6;
		dlh.market = 0;
		dlh.account = account;
		dlh.tradePwd = tradePwd;
		dlh.phone = app.spUtils.getString("phone");
		dlh.ip = ip;
		dlh.mac = NetUtils.getLocalMacAddress(this);
		dlh.imei=app.IMEI;
		dlh.imsi=app.IMSI;
		dlh.iccid=app.ICCID;
		dlh.lineNumber=app.LINENUMBER;
		dlh.version= app.ql_version;
		dlh.code_yyb=app.yybCode;
		dlh.phoneOs = android.os.Build.MODEL + ","+ Build.VERSION.RELEASE;
		if (safeType == 4) {
			dlh.safeType = safeType;
			dlh.safePwd = authCodeEdit.getText().toString().trim();
		} else {
			dlh.safeType = safeType;
			dlh.safePwd = "";
		}
		dlh.fileVersion=app.fileVersion;
		
		if (app != null) {
			TradeQqNet ql = app.mTradeqqNet;
			if (ql != null) {
				ql.setHandler(mainHandler);
				app.mTradeqqNet.login(dlh);
			}
		}

		Gson gson = new Gson();
		// The full request is saved as JSON under "qqlogin_info", even when no net exists to send
		// it.
		app.spUtils.putString("qqlogin_info",gson.toJson(dlh));
	}

	private void showBrokerInfo(BrokersInfo brokersInfo) {
		qsNameView.setText(brokersInfo.qsName);
		app.mBrokersInfo = brokersInfo;
		String iconName = "appicon_" + brokersInfo.qsdm;
		// Looks up the icon resource "appicon_" plus the broker code and falls back to login_icon
		// when none exists.
		int imgId = getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
		L.i(logTag, "imgId:" + imgId);
		qsIconView.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
		HashSet<String> addressSet = new HashSet<>();
		// 先取服务器下发的地址列表
		String serverAddrList = app.spUtils.getString("addr_list");
		if (!TextUtils.isEmpty(serverAddrList)) {
			L.i(logTag, "serverAddrList=" + serverAddrList);
			// Entries are read as "addr1", "addr2" and so on, up to the number of '|' in the text,
			// stopping at the first missing one. Entries that name this broker and do not contain
			// "股票" are kept, trimmed to the part before the first '|'.
			int count = countOccurrences(serverAddrList, "|");
			for (int i = 1; i <= count; i++) {
				String addr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
				if (TextUtils.isEmpty(addr)) {
					break;
				}
				if (addr.contains(brokersInfo.qsName) && !addr.contains("股票")) {
					L.i(logTag, "serveraddr:" + addr);
					addressSet.add(addr.split("\\|")[0]);
				}
			}
		}
		// 再取本地配置的地址列表
		MIniFile brokersCfg = new MIniFile();
		// Local addresses from the bundled brokers.cfg go through the same filter. The HashSet
		// removes duplicates across both sources but does not keep their order.
		brokersCfg.setData(brokersCfg.getFromAssets(context, "brokers.cfg"));
		String localAddrList = brokersCfg.ReadString("addr_list", "add", "");
		L.i(logTag, "addrList=" + localAddrList);
		int count = countOccurrences(localAddrList, "|");
		for (int i = 1; i <= count; i++) {
			String addr = STD.getPara(localAddrList, "addr" + i, '=', ',');
			if (TextUtils.isEmpty(addr)) {
				break;
			}
			if (addr.contains(brokersInfo.qsName) && !addr.contains("股票")) {
				L.i(logTag, "localaddr:" + addr);
				addressSet.add(addr.split("\\|")[0]);
			}
		}
		List<String> addrList = new ArrayList<>();
		addrList.addAll(addressSet);
		for (String addr : addrList) {
			L.i(logTag, "Final addr--->" + addr);
		}
		app.spUtils.putArray(addrList, "addr_trade_qq");
		addressList = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
		// The config is reset and reread so the account-type and security choices match the new
		// broker.
		app.resetConfigurationFile();
		tradeCfg = app.getTradeCfg();
		loadTradeConfig();
	}

	/**统计target在text中出现的次数*/
	private int countOccurrences(String text, String target) {
		// The -2 start lets the first pass search from 0. For example, "a|b|c" with "|" finds
		// positions 1 and 3 and returns 2.
		int index = -2;
		int count = 0;
		while (index != -1) {
			if (index == -2) {
				index = -1;
			}
			index++;
			index = text.indexOf(target, index);
			if (index != -1) {
				count++;
			}
		}
		return count;
	}

	private void showModifyPasswordDialog() {
		View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
		MultifunctionDialog dialog = new MultifunctionDialog(this);
		dialog.setMessageTitle("修改口令");
		dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
			@Override
			public void onChoice(String value, int index) {
				// Tapping the dialog button runs the local checks and sends the change request.
				modfiyPwd(view);
			}
		});
		dialog.show();
	}

	public void modfiyPwd(View view) {
		EditText et_pwd = (EditText) view.findViewById(R.id.et_pwd);
		EditText et_newPwd = (EditText) view.findViewById(R.id.et_newPwd);
		EditText et_confirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);

		// The old, new and confirmation passwords must all be non-empty, and the new one must
		// match the confirmation. Each failure shows a toast and stops.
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

		// The new value is kept before sending so the arg1 25 reply can store it.
		commandPassword = newPwd;
		sendModifyPassword(pwd, newPwd, 4);
	}
	
	private void sendModifyPassword(String pwd, String newPwd, int authCode) {
		ModfiyPwdBean pwdBean = new ModfiyPwdBean();
		// The request uses the account and trade password stored on the session at login success,
		// with password type 4.
		pwdBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
		pwdBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
		pwdBean.pwd = pwd;
		pwdBean.newPwd = newPwd;
		pwdBean.pwdType = authCode;
		if (app != null) {
			TradeQqNet ql = app.mTradeqqNet;
			if (ql != null) {
				ql.setHandler(mainHandler);
				app.mTradeqqNet.sendModifyPassword(pwdBean);
			}
		}
	}

	/**
	 * One configured choice: code is what is sent or saved, label is what is shown.
	 */
	private class KeyValue {
		public int code;
		public String label = "";
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 122:
				// Request 122 connects whether or not permission is granted; a denial sends fixed
				// placeholder IMEI and IMSI values and empty ICCID and line number.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					app.IMEI=NetUtils.getIMEI(activity);
					app.IMSI=NetUtils.getIMSI(activity);
					app.ICCID=NetUtils.getICCID(activity);
					app.LINENUMBER=NetUtils.getLineNumber(activity);
					connectTradeServer(addressList);
				} else {
					app.IMEI="NoPermissionGetIMEI";
					app.IMSI="NoPermissionGetIMSI";
					app.ICCID="";
					app.LINENUMBER="";
					connectTradeServer(addressList);
				}
				break;
			default:
				break;
		}
	}
}
