/*
 * Runs the stock-trading login screen. It reads the account-type, security-method and branch
 * options from the trade configuration, fills in a saved or passed-in account, and on the login
 * tap checks the input, gathers device identifiers and opens a connection through the app-wide
 * mTradegpNet object. Replies come back to onReceiveMessage through mainHandler. After a connect
 * reply it sends the login request, and after a login reply it walks an optional account hint, a
 * risk notice and a command-password change before onLoginSuccess stores the account and routes by
 * the fromWhere page code. Choosing a broker rebuilds the server address list and reloads the
 * configuration, so loadAccountConfig can run more than once. Much of the state lives on
 * QlMobileApp, such as gpAccountInfo, mTradegpNet and yybCode.
 */
package com.sellalia.stock.ui.caifu.login;

import android.Manifest;
import android.annotation.SuppressLint;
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
public final class CaiFuLoginForGPActivity extends BaseActivity implements View.OnClickListener {

	private static final String logTag = CaiFuLoginForGPActivity.class.getSimpleName();
	private TextView tvBack;
	private TextView tvLoginMinute;
	private TextView tvClear;
	private RelativeLayout rlLoginAuthCode;
	private ImageView ivAuthCode;
	private Button btnLogin;
	private LinearLayout layoutLoginGpOn;
	private LoginPopupWindow popupWindow;
	private EditText etAccount;
	/**
	 * accountZjzh keeps the unmasked account while etAccount shows a masked form; accountName is
	 * the value actually sent at login and saved on success.
	 */
	private String accountName, accountZjzh;
	private EditText etPassword;
	private TextView tvAccType;
	/**
	 * password is re-read from its field before each login request. commandPwd holds the auth-code
	 * field text, or the new command password after a change, and is copied into gpAccountInfo
	 * once the server accepts it.
	 */
	private String password,commandPwd;
	private Spinner spinnerYyb;
	private SPUtils prefs;
	private myAdapter yybAdapter = null;
	private RelativeLayout rlYybCode;
	/**
	 * Static, so the branch list outlives a single screen instance; each entry is "name,code", or
	 * null when its config line was empty.
	 */
	private static String yybNames[] = null;
	/**
	 * Set to 1 only when the config asks for branch selection, else -1; saveBusinessCode writes
	 * nothing unless it is 1.
	 */
	private int needBusinessCode = -1;
	private ImageView ivYyb2;
	private ImageView ivUser;
	private EditText etAuthCode;// 验证码输入框
	private String currentYybItem = "";
	/**
	 * Row index of the branch last drawn as selected by the adapter's getView; stays -1 until such
	 * a row is drawn.
	 */
	private int selectedYybIndex = -1;
	/**
	 * Current captcha text that checkAuthCode compares with the typed value; replaced on every
	 * refreshAuthCode.
	 */
	private String authCode;
	private final Gson gson = new Gson();


	/**
	 * Account type code sent with the login request; code 7 switches the label to the
	 * customer-number wording.
	 */
	private int accountType;
	private MIniFile tradZtIni;

	private final AuthCode authCodeGenerator = new AuthCode();
	private List<String> tradeAddressList;
	private MIniFile tradeCfg = null;
	private QlMobileApp app;
	/**
	 * Both arrays are keyed 0..n-1 in config order, so get(i) is used as plain list access
	 * throughout.
	 */
	private final SparseArray<KeyValue> accountTypes = new SparseArray<>();
	private final SparseArray<KeyValue> authTypes = new SparseArray<>();
	private Button btnCheck;
	/**
	 * Page code from the "from_which_page" extra, -1 when absent; cancelLogin and onLoginSuccess
	 * branch on it.
	 */
	private int fromWhere = -1;
	/** 是否显示地址选择框 **/
	private boolean addressDialogShowing;
	/**
	 * Single character taken from QQBIniURL; it is reused by all three chained risk requests
	 * (questions, answers, paper).
	 */
	private String protocalIndex;
	private static final String LOGIN_GP_MIN = "ProgressTimeGP";
	/**
	 * Preference key under which the chosen keep-login minutes are stored.
	 */
	private static final String LOGIN_PROGRESSTIME_GP = LOGIN_GP_MIN + "_progress";
	private TextView tvTitle;
	private TextView tvBrokerName;
	private ImageView ivBrokerIcon;
	private DialogUtils dialogUtils;

	/**
	 * Parses the "login" section of the trade config into accountTypes and authTypes, picks the
	 * current account type (the saved one, else the first configured) and then refreshes the auth
	 * views and the branch spinner. Each "|"-separated entry is comma-separated: account types
	 * take the label from position 1 and the code from position 2.
	 */
	private void loadAccountConfig() {
		if (tradeCfg == null) {
			tradeCfg = app.getTradeCfg();
		}
		// A missing key reads as "", which splits into one empty entry, so one type is still built
		// and the type selector icon is hidden.
		final String loginTypes = tradeCfg.ReadString("login", "账号类型", "");
		final String safeTypes = tradeCfg.ReadString("login", "安全方式", "");
		app.fileVersion = tradeCfg.ReadString("base", "ver", "");

		final String[] accountTypeArray = loginTypes.split("\\|");
		if(accountTypeArray.length<=1)
		{
			findViewById(R.id.iv_accType).setVisibility(View.GONE);
		}

		accountTypes.clear();
		if (accountTypeArray.length > 0) {
			for (int i = 0; i < accountTypeArray.length; i++) {
				final KeyValue value = new KeyValue();
				value.text = STD.getValue(accountTypeArray[i], 1, ',');
				value.code = STD.getValueInt(accountTypeArray[i], 2, ',');
				STD.getValueInt(accountTypeArray[i], 3, ',');
				accountTypes.put(i, value);
			}
		}
		// -1 means nothing was saved, so the code of the first configured type is used; a saved
		// choice always wins over the config order.
		int saveType = app.spUtils.getInt("account_type_gp", -1);
		if(saveType==-1)
			saveType = accountTypes.get(0).code;
		if(saveType==7)
		{
			tvAccType.setText("账户类型(客户号)");
		}
		else
		{
			tvAccType.setText("账户类型(资金账号)");
		}
		accountType = saveType;

		// Auth entries take their code from position 3, unlike account types, which use position
		// 2.
		final String[] authTypeArray = safeTypes.split("\\|");
		this.authTypes.clear();
		if (accountTypeArray.length > 0) {
			for (int i = 0; i < authTypeArray.length; i++) {
				final KeyValue value = new KeyValue();
				value.text = STD.getValue(authTypeArray[i], 1, ',');
				value.code = STD.getValueInt(authTypeArray[i], 3, ',');
				STD.getValueInt(authTypeArray[i], 2, ',');
				authTypes.put(i, value);
			}
		}
		// Must run after authTypes is filled, because it sets safeType from that array.
		setupAuthTypeViews();

		setupBusinessDeptSpinner();
	}

	/**
	 * Sets safeType and shapes the auth row. Code 0 shows the captcha image with a plain numeric
	 * field; any other code hides the image, uses a password-style numeric field and clears it.
	 * With a single option the chooser button is hidden only for code 0; with several it is always
	 * shown, labelled with the entry whose code matches. For example, a saved 4 with options {0,4}
	 * gives the label of the 4 entry and hides the image.
	 */
	private void setupAuthTypeViews() {
		if (this.authTypes.size() > 0) {
			final int type = app.spUtils.getInt("auth_code_gp", -1);
			// The saved choice wins; -1 means none is saved, so the first configured code is used.
			final int typeValue = type == -1 ? authTypes.get(0).code : type;

			if (this.authTypes.size() == 1) {
				if (this.authTypes.get(0).code == 0) {
					this.etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
					this.btnCheck.setVisibility(View.GONE);
					ivAuthCode.setVisibility(View.VISIBLE);
					etAuthCode.setHint("请输入验证码");
				} else {
					ivAuthCode.setVisibility(View.GONE);
					btnCheck.setVisibility(View.VISIBLE);
					etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					etAuthCode.setHint("请口令验证码");
					etAuthCode.setText("");
					this.btnCheck.setText(authTypes.get(0).text);
				}
			} else {
				for (int i = 0; i < authTypes.size(); i++) {
					if (authTypes.get(i).code == typeValue) {
						this.btnCheck.setText(authTypes.get(i).text);
						break;
					}
				}
				if (typeValue == 0) {
					this.etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
					this.btnCheck.setVisibility(View.VISIBLE);
					ivAuthCode.setVisibility(View.VISIBLE);
					etAuthCode.setHint("请输入验证码");
				} else {
					ivAuthCode.setVisibility(View.GONE);
					this.btnCheck.setVisibility(View.VISIBLE);
					etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					etAuthCode.setHint("请输入口令验证码");
					etAuthCode.setText("");
				}
			}
			// Written only when at least one auth type exists; otherwise safeType keeps its
			// earlier value.
			safeType = typeValue;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE stops screenshots and screen recording of this window when the config
		// forbids them on password screens.
		if (QlMobileApp.getInstance().mConfigInfo.isScreensInPwdForbidden()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	/**
	 * Receives a broker chosen on the broker-selection page on the main thread. It applies the
	 * broker and persists its code and name so initBrokerView can restore them next time.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(BrokersEvent brokersEvent) {
		final BrokersInfo event = brokersEvent.getBrokers();
		if (event == null) {
			return;
		}
		applyBrokerInfo(event);
		app.spUtils.putInt("brokers_code", event.qsdm);
		app.spUtils.putString("brokers_name", event.qsName);
	}

	@Override
	protected void initParams() {
	}

	/**
	 * Shows the clear button only while the account field holds text.
	 */
	private final TextWatcher accountTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				tvClear.setVisibility(View.VISIBLE);
			} else {
				tvClear.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Opens broker selection by router path; the choice comes back as a BrokersEvent handled by
	 * onEvent.
	 */
	private final View.OnClickListener brokerClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.rl_account:
					ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", context);
					break;
			}
		}
	};

	@Override
	protected void initData() {
		// initBrokerView may already run loadAccountConfig through applyBrokerInfo; the call after
		// it then reloads the config again.
		initBrokerView();
		loadAccountConfig();
		tvTitle.setText(R.string.ql_gp_trade_login);

		try {
			// An account passed in the intent wins. Otherwise the saved "account_gp" is used,
			// except for page code 3, which starts blank. The text is shown masked, and the real
			// value is kept in accountZjzh.
			String item = getIntent().getStringExtra("account_gp_zjzh");
			if(TextUtils.isEmpty(item)) {
				if (fromWhere == 3) {
					item = "";
				} else {
					item = app.spUtils.getString("account_gp");
				}
			}
			accountZjzh = item;
			etAccount.setText(StringUtils.maskSensitive(item));
			// Puts the cursor at the end of the shown text.
			etAccount.setSelection(etAccount.getText().toString().trim().length());
		} catch (Exception e) {
			L.e(e.getMessage());
		}
		// Relies on initView having read authCodeMode; only mode 1 shows the captcha row and draws
		// a first code.
		if (authCodeMode == 1) {
			rlLoginAuthCode.setVisibility(View.VISIBLE);
			refreshAuthCode();
		} else {
			rlLoginAuthCode.setVisibility(View.GONE);
		}

		// A saved keep-login value overrides the app default and is pushed into app.ProgressTimeGP
		// so both agree.
		String progress = app.spUtils.getString(LOGIN_PROGRESSTIME_GP);
		if (!TextUtils.isEmpty(progress)) {
			tvLoginMinute.setText(progress + "分钟");
			app.ProgressTimeGP = progress;
		} else {
			tvLoginMinute.setText(app.ProgressTimeGP + "分钟");
		}

		// Builds the address list the login button connects with from the saved address array and
		// the saved selected address.
		tradeAddressList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
	}

	/**
	 * Security method sent with the login request. Code 0 means a captcha checked on the device,
	 * and code 4 sends the auth-code field as safePwd.
	 */
	private int safeType;
	/**
	 * -1 until initView reads it; 1 shows the captcha row and makes checkAuthCode enforce it.
	 */
	private int authCodeMode = -1;

	@Override
	protected void initView() {
		try {
			fromWhere = getIntent().getIntExtra("from_which_page", -1);
		} catch (Exception e) {
			L.e(e.getMessage());
		}
		// iniFile is inherited; a missing entry reads as 0, which keeps the captcha off.
		authCodeMode = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBrokerName = (TextView) findViewById(R.id.tv_qs);
		ivBrokerIcon = (ImageView) findViewById(R.id.iv_qsicon);
		etAccount = (EditText) findViewById(R.id.et_user);
		etPassword = (EditText) findViewById(R.id.et_pwd);
		tvAccType = (TextView) findViewById(R.id.tv_type);
		btnLogin = (Button) findViewById(R.id.btn_login_trade);
		layoutLoginGpOn = (LinearLayout) findViewById(R.id.layout_logingp_on);
		tvLoginMinute = (TextView) findViewById(R.id.tv_logingp_minute);
		spinnerYyb = (Spinner) findViewById(R.id.spinner_yyb);
		TextView tvYyb = (TextView) findViewById(R.id.tv_yyb);
		rlYybCode = (RelativeLayout) findViewById(R.id.rl_yyb_code);
		ivYyb2 = (ImageView) findViewById(R.id.iv_yyb2);
		ivUser = (ImageView) findViewById(R.id.iv_user);
		etAuthCode = (EditText) findViewById(R.id.et_authCode);
		ivAuthCode = (ImageView) findViewById(R.id.iv_authCode);
		rlLoginAuthCode = (RelativeLayout) findViewById(R.id.rl_login_authcode);
		tvClear = (TextView) findViewById(R.id.tv_clear);
		prefs = SPUtils.getInstance(this);
		// Restores the count of saved stock accounts; updateSavedAccount scans keys up to this
		// number.
		app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
		btnCheck = (Button) findViewById(R.id.bt_check);
		ListenerUtil.setCheckPrivacyView(this, null, R.id.tv_check_privacy);
		etAccount.addTextChangedListener(accountTextWatcher);
		// The privacy checkbox is initialised only when the broker supports the newer privacy
		// flow; the login tap checks it through isPrivacyChecked.
		if (ScreenShotUtil.isSupportNewPrivacyBroker())
			initPrivacyCheckBox(R.id.cb_agree);
	}

	@Override
	protected void initListener() {
		tvBack.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		layoutLoginGpOn.setOnClickListener(this);
		rlYybCode.setOnClickListener(this);
		ivYyb2.setOnClickListener(this);
		ivUser.setOnClickListener(this);
		ivUser.setOnClickListener(this);
		ivAuthCode.setOnClickListener(this);
		findViewById(R.id.iv_accType).setOnClickListener(this);
		btnCheck.setOnClickListener(this);
		tvClear.setOnClickListener(this);
		// Touching the password field opens the inherited keyBoardDialog instead of the default
		// input.
		etPassword.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
	}

	@Override
	protected void setContentLayout(Bundle savedInstanceState) {
		// When the SMS switch is on and no phone number is saved, AuthCodeActivity is started
		// first with page code 10; a cancelled result then finishes this screen in
		// onActivityResult.
		if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1 && TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
			Intent intent = new Intent(this, AuthCodeActivity.class);
			intent.putExtra("from_which_page", 10);
			startActivityForResult(intent, 1);
		}
		setContentView(R.layout.ql_activity_login_gp);
		// app is assigned here, and initView reads app.spUtils, so this method has to run before
		// initView.
		app = QlMobileApp.getInstance();
	}

	/**
	 * Draws a fresh four-character captcha as the image background. In debug builds with safeType
	 * 0 the field is prefilled with the code; outside debug it is cleared, so after any failure
	 * the user must type the new code.
	 */
	private void refreshAuthCode() {
		authCode = authCodeGenerator.genAuthCode(4);
		ivAuthCode.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCode));
		Bitmap map = authCodeGenerator.createAuthCode(authCode).getBitmap();
		map.recycle();
		if (QlMobileApp.getInstance().getIsDebug()) {
			if (safeType == 0) {
				etAuthCode.setText(authCode);
			}
		} else {
			etAuthCode.setText("");
		}
	}

	/**
	 * Enforced only when safeType is 0 and authCodeMode is 1; every other combination passes. The
	 * match is exact, and a wrong entry redraws the code, so each retry needs the newly drawn one.
	 */
	private boolean checkAuthCode() {
		if (safeType != 0) {
			return true;
		}
		final String nonce = etAuthCode.getText().toString().trim();
		if (authCodeMode == 1) {
			if (nonce.length() < 1) {
				showToast("请输入验证码!");
				return false;
			} else if (!authCode.equals(nonce)) {
				showToast("验证码不正确!");
				refreshAuthCode();
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs only when iniFile's login/qsdm reads 0; a missing entry reads -1 and returns at once.
	 * It restores a saved broker when its code is non-zero, and the broker row opens selection
	 * only while no broker is set or no trade login is active.
	 */
	private void initBrokerView() {
		if (iniFile.ReadInt("login", "qsdm", -1) != 0) {
			return;
		}
		if (app.spUtils.getInt("brokers_code") != 0) {
			app.mBrokersInfo = new BrokersInfo();
			app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
			app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
			applyBrokerInfo(app.mBrokersInfo);
		} else {
			tvBrokerName.setText("请选择券商");
		}
		findViewById(R.id.iv_accType).setOnClickListener(this);
		if (app.mBrokersInfo == null || !app.isTradeLogin) {
			findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
		}
	}

	@Override
	public void onClick(View v) {
		// Login checks run in this order: network, non-empty account, real account value,
		// non-empty password, captcha, privacy consent, phone-state permission. Without the
		// permission only a tip is shown, and the connection is then started from
		// onRequestPermissionsResult.
		if (v.getId() == R.id.btn_login_trade) {
			final String account = etAccount.getText().toString().trim();
			password = etPassword.getText().toString().trim();

			if (!NetUtils.isNetWorkConnected(this)) {
				showToast("请检查网络是否连接!");
				return;
			}
			if (TextUtils.isEmpty(account)) {
				showToast("输入账户不能为空！");
				return;
			}
			// Combines the typed text with the stored unmasked account, so a masked display still
			// logs in with the real account.
			accountName = StringUtils.replaceIfMasked(account, accountZjzh);
			if (TextUtils.isEmpty(password)) {
				showToast("输入密码不能为空！");
				return;
			}
			if (!checkAuthCode()) {
				return;
			}
			if (!isPrivacyChecked(R.id.cb_agree))
				return;
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				L.i(logTag, "READ_PHONE_STATE Permission Denied");
				PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null,false);
			} else {
				L.i(logTag, "READ_PHONE_STATE Permission 已授权");
				app.IMEI = NetUtils.getIMEI(activity);
				app.IMSI = NetUtils.getIMSI(activity);
				app.ICCID = NetUtils.getICCID(activity);
				app.LINENUMBER = NetUtils.getLineNumber(activity);
				connectTrade(tradeAddressList);
			}
		} else if (v.getId() == R.id.layout_logingp_on) {
			// A new popup is built on every tap; a chosen value is stored under
			// LOGIN_PROGRESSTIME_GP and in app.ProgressTimeGP and shown as minutes.
			popupWindow = new LoginPopupWindow(this, 1);
			popupWindow.setAnimationStyle(R.style.PopupAnimation);
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popupWindow.showAtLocation(layoutLoginGpOn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
				popupWindow.isShowing();
				popupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {

					@Override
					public void onInput(String val) {
						tvLoginMinute.setText(val + "分钟");
						app.spUtils.putString(LOGIN_PROGRESSTIME_GP, val);
						app.ProgressTimeGP = val;
					}
				});
			}
		} else if (v.getId() == R.id.tv_back) {
			// Notifies the caller before finishing, so a waiting page learns the login was
			// abandoned.
			cancelLogin();
			finish();
		} else if (v.getId() == R.id.iv_yyb2) {
			spinnerYyb.performClick();
		} else if (v.getId() == R.id.iv_user) {
			// Opens the account manager with page code 14; its result code 577 carries the chosen
			// account back to onActivityResult.
			Intent intent = new Intent(this, AccountManageActivity.class);
			intent.putExtra("from_which_page_account", 14);
			startActivityForResult(intent, 1);
		} else if (v.getId() == R.id.iv_authCode) {
			refreshAuthCode();
		} else if (v.getId() == R.id.iv_accType) {
			// The chooser opens only with more than one option; a single option cannot be changed.
			if (this.accountTypes.size() > 1) {
				showAccountTypeDialog(this.accountTypes);
			}
		} else if (v.getId() == R.id.bt_check) {
			if (this.authTypes.size() > 1) {
				showAuthTypeDialog(this.authTypes);
			}
		} else if (v.getId() == R.id.tv_clear) {
			etAccount.setText("");
		}
	}

	/**
	 * Preselects the row whose code equals accountType (0 when none matches, the last one when
	 * codes repeat). A pick is persisted under "account_type_gp" and switches the label between
	 * the customer-number and fund-account wording.
	 */
	private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
		String[] data = new String[items.size()];
		int selectPosition = 0;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).code == accountType) {
				selectPosition = i;
			}
			data[i] = items.get(i).text;
		}
		final MultifunctionDialog dialog = new MultifunctionDialog(this);
		dialog.showChoiceWithSelection(data, selectPosition, new MultifunctionDialog.IOnClickListener() {
			@Override
			public void onChoice(String value, int which) {
				app.spUtils.putInt("account_type_gp", items.get(which).code);
				accountType = items.get(which).code;

				if (items.get(which).code == 7) {
					tvAccType.setText("账户类型(客户号)");
				} else {
					tvAccType.setText("账户类型(资金账号)");
				}
			}
		});
		dialog.show();
	}

	/**
	 * Same pattern for safeType under "auth_code_gp". Picking code 0 shows the image and draws a
	 * new captcha; any other code hides it and clears the field. The button then shows the picked
	 * label.
	 */
	private void showAuthTypeDialog(final SparseArray<KeyValue> items) {
		String[] data = new String[items.size()];
		int selectPosition = 0;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).code == safeType) {
				selectPosition = i;
			}
			data[i] = items.get(i).text;
		}
		final MultifunctionDialog dialog = new MultifunctionDialog(this);
		dialog.showChoiceWithSelection(data, selectPosition, new MultifunctionDialog.IOnClickListener() {
			@Override
			public void onChoice(String value, int which) {
				app.spUtils.putInt("auth_code_gp", items.get(which).code);
				safeType = items.get(which).code;

				if (items.get(which).code == 0) {
					ivAuthCode.setVisibility(View.VISIBLE);
					etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
					etAuthCode.setHint("请输入验证码");
					refreshAuthCode();
				} else {
					ivAuthCode.setVisibility(View.GONE);
					etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					etAuthCode.setHint("请输入口令验证码");
					etAuthCode.setText("");
				}
				btnCheck.setText(value);
			}
		});
		dialog.show();
	}

	/**
	 * A caller waiting for a result (page code 2) gets RESULT_CANCELED; every other caller is told
	 * through a LoginEvent(0) on the event bus.
	 */
	private void cancelLogin() {
		if (fromWhere == 2) {
			setResult(RESULT_CANCELED);
		} else {
			EventBus.getDefault().post(new LoginEvent(0));
		}
	}

	/**
	 * For request 122 both outcomes go on to connect. When denied, IMEI and IMSI get fixed marker
	 * texts and ICCID and line number get empty strings, so the login request still carries every
	 * field.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 122:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					app.IMEI = NetUtils.getIMEI(activity);
					app.IMSI = NetUtils.getIMSI(activity);
					app.ICCID = NetUtils.getICCID(activity);
					app.LINENUMBER = NetUtils.getLineNumber(activity);
					connectTrade(tradeAddressList);
				} else {
					app.IMEI = "NoPermissionGetIMEI";
					app.IMSI = "NoPermissionGetIMSI";
					app.ICCID = "";
					app.LINENUMBER = "";
					connectTrade(tradeAddressList);
				}
				break;
		}
	}

	/**
	 * Clears addressDialogShowing so a later connection error can show its dialog again.
	 * initGpTradeNet builds mTradegpNet from the given list, and null means there is no usable
	 * address. The handler is attached before connecting so replies reach onReceiveMessage. A
	 * connected object starts the trade handshake, and an unconnected one is released.
	 */
	private void connectTrade(List<String> tradeAddressList) {
		addressDialogShowing = false;
		showProgressDialog("登录中，请稍侯...");
		app.initGpTradeNet(tradeAddressList);
		if (app.mTradegpNet == null) {
			Toast.makeText(CaiFuLoginForGPActivity.this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
			dismissProgressDialog();
			return;
		}
		app.mTradegpNet.setHandler(mainHandler);
		L.i(logTag, "是否断开连接：" + app.mTradegpNet.isConnected());
		if (!app.mTradegpNet.isConnected()) {
			app.mTradegpNet.release();
		} else {
			app.mTradegpNet.startTradeConnect("20090514.01");
		}
	}

	/**
	 * what 100 carries progress keyed by arg1; 102, 107 and 205 are failure paths, and each ends
	 * by redrawing the captcha.
	 */
	@Override
	public void onReceiveMessage(Message msg) {
		switch (msg.what) {
			case 100:
				// arg1 0: the connection is up, so the fields are read again and the login is sent
				// with the public IP.
				if (msg.arg1 == 0) {
					password = etPassword.getText().toString().trim();
					commandPwd = etAuthCode.getText().toString().trim();
					loginWithIp(accountName,password,accountType);
				} else if (msg.arg1 == 1) {
					dismissProgressDialog();
					AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
					basicInfo.safeType = safeType;
					basicInfo.accountType = accountType;
					app.echoInfo = app.gpAccountInfo.mBasicInfo.getEchoInfo();
					app.gpAccountInfo.mBasicInfo.PassWord = password;
					app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
					app.spUtils.putBoolean("isRemindLastLoginInfor", true);
					final String hint = app.gpAccountInfo.mBasicInfo.AccountHint;
					if (!TextUtils.isEmpty(hint)) {
						Bundle bundle = new Bundle();
						bundle.putString("dialog_content", hint);
						bundle.putString("dialog_button", getString(R.string.ql_ok));
						final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
						dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
							@Override
							public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
								dialog.dismiss();
								showRiskDialog();
							}
						});
						dialog.show(getSupportFragmentManager(), "accounthint");
					} else {
						showRiskDialog();
					}
				} else if (msg.arg1 == 25) {
					showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
					app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
					app.isGpLogin = true;
					onLoginSuccess();
					saveLoginTime();
					saveBusinessCode();
					finish();
				} else if (msg.arg1 == 36) {
					L.e(logTag, "handlerRecvMsg: 取试题信息成功");
					MDBFNew mdbfNew = (MDBFNew) msg.obj;
					mRiskCheckItemList.clear();
					int size = mdbfNew.getRecordCount();
					for (int i = 0; i < size; i++) {
						mdbfNew.seek(i);
						int index = mdbfNew.getInt(682);
						String title = mdbfNew.getString(685);
						RiskCheckData data = new RiskCheckData();
						data.questNo = index;
						data.title = index + "、" + title;
						mRiskCheckItemList.add(data);
					}
					requestRiskAnswers(protocalIndex);
				} else if (msg.arg1 == 37) {

					L.e(logTag, "handlerRecvMsg: 取取答案信息成功");
					MDBFNew mdbfNew = (MDBFNew) msg.obj;
					int size = mdbfNew.getRecordCount();
					for (int i = 0; i < size; i++) {
						mdbfNew.seek(i);
						final String item = mdbfNew.getString(687);
						// Answers arrive as one flat list, four per question in question order:
						// records 0-3 go to question 0 and records 4-7 to question 1.
						int index = i / 4;
						mRiskCheckItemList.get(index).chooseItem.add(item);
					}
					// The paper request comes last; its reply (arg1 39) opens the questionnaire.
					requestRiskPaper(protocalIndex);

				} else if (msg.arg1 == 39) {
					L.e(logTag, "handlerRecvMsg: 取试卷信息成功");
					MDBFNew mdbfNew = (MDBFNew) msg.obj;
					// The questionnaire page gets the paper title, protocol index, page code 2 and
					// the collected question list.
					String title = mdbfNew.getString(693);
					try {
						Intent intent = new Intent(CaiFuLoginForGPActivity.this, RiskCheckActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("paper_title", title);
						bundle.putString("protical_index", protocalIndex);
						bundle.putInt("from_where", 2);
						bundle.putSerializable("paper_item", (Serializable) mRiskCheckItemList);
						intent.putExtras(bundle);
						startActivity(intent);
					} catch (Exception ex) {
						L.e(ex.getMessage());
					}

				}
				break;
			case 102:
				// Errors are skipped while the inherited suppressErrorTip is set. When iniFile's
				// qsdm is 34 and the text reports a machine binding, login is retried with
				// safeType 1 while the progress dialog stays open.
				if (msg.obj instanceof String && !suppressErrorTip) {
					String errMsg = (String) msg.obj;
					if (iniFile.ReadInt("login", "qsdm", 0) == 34
							&& errMsg.contains("您的账户已做过机器绑定")) {
						L.e("您的账户已做过机器绑定");
						safeType = 1;
						loginWithIp(accountName,password,accountType);
						return;
					}
					dismissProgressDialog();
					// A failed connection gets the dialog that offers a server choice; other
					// errors toast, unless that dialog is already showing.
					if (errMsg.contains("连接交易服务器失败")) {
						showErrorDialog("连接交易服务器失败!");
						return;
					}
					if (dialogUtils == null || !dialogUtils.isShowing()) {
						showToast((String) msg.obj);
					}
				}
				refreshAuthCode();
				break;
			case 107:
				// Connection dropped: clears the login flag, and arg1 1 also offers the server
				// chooser.
				app.isGpLogin = false;
				dismissProgressDialog();
				if (msg.arg1 != 1) {
					if (msg.obj instanceof String) {
						showToast((String) msg.obj);
					}
				} else {
					showErrorDialog("连接交易服务器失败!");
				}
				refreshAuthCode();
				break;
			case 205:
				dismissProgressDialog();
				// Tells a device with no network apart from a server that cannot be reached.
				if (NetUtils.isNetWorkConnected(activity)) {
					showErrorDialog("连接交易服务器失败!");
				} else {
					Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
				}
				refreshAuthCode();
				break;
		}
	}

	/**
	 * Counts the matches of item in value, resuming each search one character after the previous
	 * match start. The -2 sentinel makes the first search start at 0. For example "a|b|c" with "|"
	 * finds 1 and 3 and returns 2; an empty value returns 0.
	 */
	private int countOccurrences(String value, String item) {
		int index = -2;
		int count = 0;
			while (index != -1) {
				if(index==-2){
					index=-1;
				}
				index++;
				index = value.indexOf(item, index);
				if (index != -1) {
					count++;
				}
			}
		return count;
	}

	/**
	 * Reports the risk-dialog button value with the account and password; nothing is sent while
	 * mTradegpNet is null.
	 */
	private void sendMutualValue(final String value) {
		SdxInfo sdxInfo = new SdxInfo();
		sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
		sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
		sdxInfo.mutualValue = value;
		if (app != null && app.mTradegpNet != null) {
			app.mTradegpNet.setHandler(mainHandler);
			app.mTradegpNet.querySdx(sdxInfo);
		}
	}

	/**
	 * Starts the questionnaire chain: its reply is handled in onReceiveMessage, which requests the
	 * answers and then the paper in turn, all with the same protocol index.
	 */
	private void requestRiskQuestions(final String protocalIndex) {
		SdxInfo sdxInfo = new SdxInfo();
		sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
		sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
		sdxInfo.ProtocalIndex = protocalIndex;
		if (app != null && app.mTradegpNet != null) {
			app.mTradegpNet.setHandler(mainHandler);
			app.mTradegpNet.querySdxFlow(sdxInfo);
		}
	}


	/**
	 * Shared by the whole questionnaire chain: cleared when the questions arrive, filled with
	 * answers, then passed to RiskCheckActivity.
	 */
	private final List<RiskCheckData> mRiskCheckItemList = new ArrayList<>();

	private void requestRiskAnswers(final String protocalIndex) {
		SdxInfo sdxInfo = new SdxInfo();
		sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
		sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
		sdxInfo.ProtocalIndex = protocalIndex;
		if (app != null && app.mTradegpNet != null) {
			app.mTradegpNet.setHandler(mainHandler);
			app.mTradegpNet.querySdxOther(sdxInfo);
		}
	}

	private void requestRiskPaper(final String protocalIndex) {
		SdxInfo sdxInfo = new SdxInfo();
		sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
		sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
		sdxInfo.ProtocalIndex = protocalIndex;

		if (app != null && app.mTradegpNet != null) {
			app.mTradegpNet.setHandler(mainHandler);
			app.mTradegpNet.querySdxDetail(sdxInfo);
		}
	}

	/**
	 * With no RiskInfo the login goes straight on. Otherwise ForceRiskBJ decides what a button
	 * does. Empty or "0": any value but "0" logs in. "1": 1 or 2 log in, and 3 or 4 open QQBIniURL
	 * without logging in. "2": as "1", and when MutualBJ is "1" the value is first reported
	 * through sendMutualValue, which for "0" is all that happens.
	 */
	private void showRiskDialog()
	{
		String riskInfo = app.gpAccountInfo.mBasicInfo.RiskInfo;
		if (!TextUtils.isEmpty(riskInfo)) {
			Bundle bundle = new Bundle();
			bundle.putString("dialog_content", riskInfo);
			bundle.putString("dialog_button", app.gpAccountInfo.mBasicInfo.MutualInfo);
			final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
			final String forceRiskBj = app.gpAccountInfo.mBasicInfo.ForceRiskBJ;
			dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
				@Override
				public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
					dialog.dismiss();
					if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
						if ("0".equals(item.value)) {
							return;
						}
						doLogin();
					}
					if ("1".equals(forceRiskBj)) {
						if ("0".equals(item.value)) {
							return;
						} else if ("1".equals(item.value) || "2".equals(item.value)) {
							doLogin();
						} else if ("3".equals(item.value) || "4".equals(item.value)) {
							String url = app.gpAccountInfo.mBasicInfo.QQBIniURL;
							if (!TextUtils.isEmpty(url)) {
								// Any URL starting with "http" is opened in a browser; other URLs
								// are read as comma lists whose second field's first character
								// starts the questionnaire, so "x,5abc" gives index "5".
								if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									Uri content_url = Uri.parse(url);
									intent.setData(content_url);
									startActivity(intent);
								} else {
									String[] urls = url.split(",");
									protocalIndex = urls[1].substring(0, 1);
									L.d(logTag, "mutualInfoClick: " + protocalIndex);
									requestRiskQuestions(protocalIndex);
								}
							}
							return;
						}
					}
					String mutualBj = app.gpAccountInfo.mBasicInfo.MutualBJ;
					if ("2".equals(forceRiskBj)) {
						if ("0".equals(item.value)) {
							if ("1".equals(mutualBj)) {
								sendMutualValue(item.value);
							}
						} else if ("1".equals(item.value) || "2".equals(item.value)) {
							if ("1".equals(mutualBj)) {
								sendMutualValue(item.value);
								doLogin();
							} else {
								doLogin();
							}
						} else if ("3".equals(item.value) || "4".equals(item.value)) {
							String url = app.gpAccountInfo.mBasicInfo.QQBIniURL;
							if (!TextUtils.isEmpty(url)) {
								if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									Uri content_url = Uri.parse(url);
									intent.setData(content_url);
									startActivity(intent);
								} else {
									String[] urls = url.split(",");
									protocalIndex = urls[1].substring(0, 1);
									L.d(logTag, "mutualInfoClick: " + protocalIndex);
									requestRiskQuestions(protocalIndex);
								}
							}
						}
					}
				}
			});
			dialog.show(getSupportFragmentManager(), "riskInfo");
		} else {
			doLogin();
		}
	}

	/**
	 * loginType "1" forces a command-password change first; success then arrives through arg1 25
	 * instead of here.
	 */
	private void doLogin() {
		if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
			showModifyPwdDialog();
		} else {
			app.isGpLogin = true;
			onLoginSuccess();
		}
	}

	/** 按配置决定是否显示营业部选择，需要时加载营业部列表 */
	private void setupBusinessDeptSpinner() {
		// Only an exact "yes" enables the branch row. The branch count comes from DepAccount, and
		// keys dep1..depN fill rows 0..N-1 as "name,code" from positions 1 and 3, so a count of 2
		// reads dep1 and dep2. Empty entries stay null.
		if (tradeCfg == null) {
			tradeCfg = app.getTradeCfg();
		}
		if (TextUtils.equals(tradeCfg.ReadString("login", "是否需要设置营业部", "no"), "yes")) {
			needBusinessCode = 1;
		} else {
			needBusinessCode = -1;
		}
		if (needBusinessCode == 1) {
			rlYybCode.setVisibility(View.VISIBLE);
			tradZtIni = app.getTradZtMIniFile();

			int count = tradZtIni.ReadInt("trade_zhongtai", "DepAccount", 0);
			yybNames = new String[count];
			for (int i = 0; i < count; i++) {
				int index = i + 1;
				final String key = "dep" + index;
				final String value = tradZtIni.ReadString("trade_zhongtai", key, "");
				if (value.length() > 0) {
					final String yybName = STD.getValue(value, 1, ',');
					final int yybCode = STD.getValueInt(value, 3, ',');
					yybNames[i] = yybName + "," + yybCode;
				}
			}
			yybAdapter = new myAdapter();
			spinnerYyb.setAdapter(yybAdapter);
			// Restores the row index saved by saveBusinessCode.
			spinnerYyb.setSelection(getBusinessCode());
		} else {
			rlYybCode.setVisibility(View.GONE);
		}
	}

	/**
	 * Besides drawing rows, getView records the branch: when it draws the selected row it updates
	 * currentYybItem, selectedYybIndex and app.yybCode. The branch code therefore reaches the
	 * login request only after the selected row has been drawn. Null entries draw as empty text.
	 */
	private class myAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return yybNames == null ? 0 : yybNames.length;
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.ql_spinner_yyb_item, arg2, false);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.tv_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// "name,code" splits into the display name at 0 and the code at 1.
			String[] ss = (yybNames[position] == null ? "" : yybNames[position]).split(",");
			if (position == spinnerYyb.getSelectedItemPosition() && yybNames[position] != null) {
				currentYybItem = yybNames[position];
				selectedYybIndex = position;
				app.yybCode = ss[1];
			}
			holder.text.setText(ss[0] + "");
			return convertView;
		}

		public final class ViewHolder {
			public TextView text;
		}
	}

	/**
	 * Saves the account and then routes by page code: 2 and 9 return RESULT_OK, 10 returns 988, 3
	 * finishes, 5 opens the lock page, 14 opens the trade page on tab 1. Code 18 requires the
	 * option account's NAME to equal the stock account's, else it disconnects and stays. Every
	 * other path then saves the time and branch and finishes.
	 */
	private void onLoginSuccess() {
		L.i(logTag, "fromWhere:" + fromWhere);
		app.isGpLogin = true;

		app.spUtils.putString("account_gp", accountName);
		updateSavedAccount();
		if (fromWhere == 2) {
			setResult(RESULT_OK);
		} else if (fromWhere == 3) {
			// finish only requests closing, so the saves below still run for page code 3.
			finish();
		} else if(fromWhere == 5){
			ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", context);
		} else if (fromWhere == 10) {
			setResult(988);
		} else if (fromWhere == 9) {
			setResult(RESULT_OK);
		} else if (fromWhere == 14){
			Intent intent = new Intent(this, TradeActivity.class);
			intent.putExtra("trade_index", 1);
			startActivity(intent);
		} else if(fromWhere == 18){
			if (!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME, app.gpAccountInfo.mBasicInfo.NAME)) {
				String hint = getResources().getString(R.string.cljy_zhbyz_tip);
				showToast(hint);
				app.isGpLogin = false;
				app.mTradegpNet.disconnect();
				return;
			}
			Intent intent = getIntent();
			ARouterUtils.navigateWithIntent("/options/activity/QLPolicyTradeActivity", intent, this);
		}
		saveLoginTime();
		saveBusinessCode();
		finish();
	}

	/**
	 * Returns the branch row index saved under "Busines_Code"; setupBusinessDeptSpinner uses it to
	 * preselect the spinner.
	 */
	private int getBusinessCode() {
		int code = 0;
		final String busesCode = "" + app.spUtils.getInt("Busines_Code");
		if (!TextUtils.isEmpty(busesCode)) {
			code = app.spUtils.getInt("Busines_Code");
		}
		return code;
	}

	/**
	 * Stores the row index rather than the branch code, and can store -1 when no selected row was
	 * drawn.
	 */
	private void saveBusinessCode() {
		if (needBusinessCode == 1) {
			app.spUtils.putInt("Busines_Code", selectedYybIndex);
		}
	}

	/**
	 * Writes the account under "GP_Account" plus the incremented counter, so with COUNTGP at 3 it
	 * writes GP_Account4. The entry includes every stockholder account from gpAccountInfo.
	 */
	private void saveAccount() {
		app.COUNTGP++;
		Account account = new Account();
		String acc = accountName;
		String psw = password;
		account.accName = acc;
		account.accPwd = psw;
		for (AccountInfo.StockHolderInfo sh : app.gpAccountInfo.gdzhList) {
			String zh = sh.gdzh;
			Shares shr = new Shares();
			shr.shaName = zh;
			account.lst.add(shr);
		}
		AccountTool.saveUser(account, gson, prefs, "GP_Account" + app.COUNTGP);
	}

	/** 更新保存在手机上的登录账号列表 */
	private void updateSavedAccount() {
		// Scans keys GP_Account0 through GP_Account{COUNTGP} and removes the first entry with the
		// same name, so the account is saved again at the end as the newest. With COUNTGP 2 it
		// checks 0, 1 and 2. The new counter is then persisted.
		for (int i = 0; i < app.COUNTGP + 1; i++) {
			if (null != AccountTool.getUser(gson, prefs, "GP_Account" + i)) {
				if (TextUtils.equals(AccountTool.getUser(gson, prefs, "GP_Account" + i).accName, accountName)) {
					AccountTool.clearUser(prefs, "GP_Account" + i);
					break;
				}
			}
		}
		saveAccount();
		app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
	}

	/**
	 * Stores the local login time as "yyyy-MM-dd HH:mm:ss" under "login_time_gp".
	 */
	@SuppressLint("SimpleDateFormat")
	private void saveLoginTime() {
		SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date currentTime = new Date();
		String dateString = form.format(currentTime);
		L.e("当前时间：" + dateString);
		app.spUtils.putString("login_time_gp", "" + dateString);
	}

	/**
	 * Shows the broker name and its icon (appicon_ plus the code, else the default), then collects
	 * trade addresses from the saved "addr_list" and the bundled brokers.cfg. Entries containing
	 * the broker name but not the word for options are kept up to their first "|". The HashSet
	 * drops duplicates and loses order. Afterwards the list is saved, tradeAddressList is rebuilt
	 * and the config reloaded.
	 */
	private void applyBrokerInfo(BrokersInfo event) {
		tvBrokerName.setText(event.qsName);
		app.mBrokersInfo = event;
		final String iconNameStr = "appicon_" + event.qsdm;
		int imgId = getResources().getIdentifier(iconNameStr, "mipmap", context.getPackageName());
		L.i(logTag, "imgId:" + imgId);
		if (imgId == 0) {
			imgId = R.mipmap.login_icon;
		}
		ivBrokerIcon.setImageResource(imgId);
		HashSet set = new HashSet();
		String serverAddrList = app.spUtils.getString("addr_list");
		if (!TextUtils.isEmpty(serverAddrList)) {
			L.i(logTag, "serverAddrList=" + serverAddrList);
			// The loop bound is the number of "|" in the list; three "|" try addr1 to addr3,
			// stopping early at the first missing key.
			int countAdd = countOccurrences(serverAddrList, "|");
			for (int i = 1; i <= countAdd; i++) {
				String serverAddr = "addr" + i;
				String serverAddrValue = STD.getPara(serverAddrList, serverAddr, '=', ',');
				if (TextUtils.isEmpty(serverAddrValue)) {
					break;
				} else {
					if (serverAddrValue.contains(event.qsName)&&!serverAddrValue.contains("期权")) {
						L.i(logTag, "serveraddr:" + serverAddrValue);
						set.add(serverAddrValue.split("\\|")[0]);
					}
				}
			}
		}
		MIniFile miniFile = new MIniFile();
		String buf = miniFile.getFromAssets(context, "brokers.cfg");
		miniFile.setData(buf);
		String addrList = miniFile.ReadString("addr_list", "add", "");
		L.i(logTag, "addrList=" + addrList);
		int countAdd = countOccurrences(addrList, "|");
		for (int i = 1; i <= countAdd; i++) {
			String serverAddr = "addr" + i;
			String serverAddrValue = STD.getPara(addrList, serverAddr, '=', ',');
			if (TextUtils.isEmpty(serverAddrValue)) {
				break;
			} else {
				if (serverAddrValue.contains(event.qsName)&&!serverAddrValue.contains("期权")) {
					L.i(logTag, "localaddr:" + serverAddrValue);
					set.add(serverAddrValue.split("\\|")[0]);
				}
			}
		}
		List<String> newServerAddrList = new ArrayList<>(set);
		for (String str : newServerAddrList) {
			L.i(logTag, "Final addr--->" + str);
		}
		app.spUtils.putArray(newServerAddrList, "addr_trade_gp");
		tradeAddressList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
		// fileName is only logged; resetConfigurationFile decides which config getTradeCfg returns
		// next.
		String fileName = "trade_server" + event.qsdm + ".ini";
		L.i(logTag, "读取配置文件:" + fileName);
		app.resetConfigurationFile();
		tradeCfg = app.getTradeCfg();
		loadAccountConfig();
	}

	/**
	 * Any cancelled child result, from SMS auth or the account manager, finishes this screen too.
	 * Result 577 supplies a new account, kept unmasked and shown masked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED) {
			finish();
			return;
		}
		if (resultCode == 577) {
			accountZjzh = data.getStringExtra("account_gp_zjzh");
			etAccount.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
			etAccount.setSelection(etAccount.getText().toString().trim().length());
		}
	}

	/**
	 * One option parsed from the config: its display label and its numeric code.
	 */
	private static class KeyValue {
		public int code;
		public String text = "";
	}

	/**
	 * Does nothing while the server chooser is open, and closes any dialog already showing before
	 * building a new one. OK opens the server chooser.
	 */
	private void showErrorDialog(String message) {
		if (addressDialogShowing) {
			return;
		}
		try {
			// 关闭已有的
			if (dialogUtils != null && dialogUtils.isShowing()) {
				dialogUtils.cancel();
				dialogUtils.dismiss();
				dialogUtils = null;
			}
			dialogUtils = new DialogUtils(this, "提示", message, null, true);
			dialogUtils.setonClick(new IClickCallBack() {
				@Override
				public void onClickOk() {
					showAddressChooser();
					dialogUtils.dismiss();
				}

				@Override
				public void onClickCancel() {
					dialogUtils.dismiss();
				}
			});
			dialogUtils.show();
		} catch (Exception e) {
			L.e(logTag + "--->DialogShow:" + e.getMessage());
		}
	}

	/**
	 * Lists saved addresses by their second "|" field, marks the one now connected and preselects
	 * it. Picking a server reconnects with that single address. Nothing opens when the list is
	 * empty.
	 */
	private void showAddressChooser() {
		final List<String> addresses = app.spUtils.getArray("addr_trade_gp");
		final String selectAddr = app.mConnectAddress.gpAddress;
		if (addresses != null && addresses.size() >= 1) {
			List<String> destAddresses = new ArrayList<>();
			int selectedItemIndex = 0;
			int index = 0;
			for (String address : addresses) {
				String addr = STD.getValue(address, 2, '|');
				if (TextUtils.equals(address, selectAddr)) {
					addr = addr + " (当前连接服务器)";
					selectedItemIndex = index;
				}
				destAddresses.add(addr);
				index++;
			}
			addressDialogShowing = true;
			final SingleChoiceDialog dialog = new SingleChoiceDialog(this);
			dialog.setTitle("选择交易服务器");
			dialog.setData(destAddresses, selectedItemIndex, new SingleChoiceDialog.IOnClickListener() {
				@Override
				public void onSelected(String value, int which) {
					final List<String> selectAddresses = new ArrayList<>();
					selectAddresses.add(addresses.get(which));
					L.i("address==选择==>" + selectAddresses.get(0));
					connectTrade(selectAddresses);
					addressDialogShowing = false;
				}
			});
			dialog.show();
		}
	}

	/**
	 * Shows the change dialog; confirming passes its view to modfiyPwd, which reads the three
	 * fields from it.
	 */
	private void showModifyPwdDialog() {
		LayoutInflater inflater = getLayoutInflater();
		final View view = inflater.inflate(R.layout.ql_dialog_command_pwd, null);
		MultifunctionDialog dialog = new MultifunctionDialog(this);
		dialog.setMessageTitle("修改口令");
		dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
			@Override
			public void onChoice(String value, int which) {
				modfiyPwd(view);
			}
		});
		dialog.show();
	}

	/**
	 * Requires all three fields and an exact new/confirm match. commandPwd is set before the
	 * request so the arg1 25 reply can commit it. Password type 4 is sent.
	 */
	private void modfiyPwd(View view) {
		EditText etPwd = (EditText) view.findViewById(R.id.et_pwd);
		EditText etNewPwd = (EditText) view.findViewById(R.id.et_newPwd);
		EditText etConfirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);
		String pwd = etPwd.getText().toString().trim();
		if (TextUtils.isEmpty(pwd)) {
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
		sendModifyPwd(pwd,newPwd,4);
	}

	/**
	 * Asks for the public IP and falls back to the local address on failure, so a login request is
	 * sent either way.
	 */
	private void loginWithIp(final String account,final String tradePwd,final int type)
	{
		QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
			@Override
			public void doSuccess(String ip) {
				sendTradeLogin(account,tradePwd,type,ip);
			}

			@Override
			public void doFailure() {
				sendTradeLogin(account,tradePwd,type, NetUtils.getLocalIpAddress());
			}
		});
	}
	/**
	 * Builds the login request from the account, device identifiers, version, branch code and
	 * security method. Only safeType 4 sends the auth-code field as safePwd; others send "". The
	 * whole request bean is also stored as JSON under "gplogin_info".
	 */
	private void sendTradeLogin(String account,String tradePwd,int type,String ip) {
		app.mTradegpNet.setHandler(mainHandler);
		TradeLoginBean bala = new TradeLoginBean();
		bala.type = type;
		bala.att = 0;
		bala.market = 0;
		bala.account = account;
		bala.tradePwd = tradePwd;
		bala.phone = app.spUtils.getString("phone");
		bala.ip = ip;
		bala.mac = NetUtils.getLocalMacAddress(this);
		bala.imei = app.IMEI;
		bala.imsi = app.IMSI;
		bala.iccid = app.ICCID;
		bala.lineNumber = app.LINENUMBER;
		bala.version = app.ql_version;
		bala.code_yyb = app.yybCode;
		bala.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
		if (safeType == 4) {
			bala.safeType = safeType;
			bala.safePwd = etAuthCode.getText().toString().trim();
		} else {
			bala.safeType = safeType;
			bala.safePwd = "";
		}
		bala.fileVersion = app.fileVersion;
		if (app != null && app.mTradegpNet != null) {
			app.mTradegpNet.setHandler(mainHandler);
			app.mTradegpNet.login(bala);
		}
		//保存信息
		app.spUtils.putString("gplogin_info", new Gson().toJson(bala));
	}

	/**
	 * Sends the command-password change with the current account and trade password; its reply
	 * comes back as arg1 25.
	 */
	private void sendModifyPwd(String pwd,String newPwd,int pwdType) {
		ModfiyPwdBean bean = new ModfiyPwdBean();
		bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
		bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
		bean.pwd = pwd;
		bean.newPwd = newPwd;
		bean.pwdType = pwdType;
		if (app != null && app.mTradegpNet != null) {
			app.mTradegpNet.setHandler(mainHandler);
			app.mTradegpNet.changePassword(bean);
		}
	}
}
