/*
 * Runs the stock-trading login screen. initView and initData bind the widgets and restore the
 * saved account, broker, session timeout and captcha state. loadLoginConfig reads account types
 * and security modes from the trade config into two SparseArrays, which updateAuthCodeUi and the
 * choice dialogs share. A login tap validates input and calls startTradeLogin; replies come back
 * through onReceiveMessage, which sends the login request once connected and, on success, may show
 * account-hint and risk dialogs before continueLogin. handleLoginResult stores the account, login
 * time and branch choice, then routes by fromWhere, and picking a broker in applyBroker rebuilds
 * the server list and reloads the config.
 */
package com.sellalia.stock.ui.dongxing.login;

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
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 股票-登录界面
 */
public final class DongXingLoginForGPActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = DongXingLoginForGPActivity.class.getSimpleName();

	// 标题
	private TextView titleView;
	// 返回
	private TextView backView;
	// 券商
	private TextView brokerNameView;
	private ImageView brokerIconView;
	// 用户名
	private EditText accountEdit;
	//清除按钮
	private TextView clearView;
	// 密码
	private EditText passwordEdit;
	// 帐号类型
	private TextView accountTypeView;
	// 登录
	private Button loginButton;
	/**
	 * Tapping this row opens the popup that picks the session timeout in minutes.
	 */
	private LinearLayout popupLayout;
	private LoginPopupWindow loginPopup;
	private TextView minuteView;
	private ImageView yybImageView;
	/**
	 * Unmasked account whose masked form is shown in accountEdit; the login tap uses it to turn
	 * the masked field text back into the real account.
	 */
	private String savedAccount;
	/**
	 * Real account sent in the login request and later written to preferences and the numbered
	 * account slots.
	 */
	private String accountName;
	private String accountPassword;
	/**
	 * Caller code read from the launching intent, -1 when absent; handleLoginResult uses it to
	 * pick the post-login route, and notifyLoginCancelled uses it to pick how a cancel is
	 * reported.
	 */
	private int fromWhere = -1; // 从哪儿跳转
	private Gson gson = new Gson();
	/** 配置文件 */
	private MIniFile zhongtaiIni;
	private RelativeLayout yybLayout;
	private Spinner yybSpinner;
	private myAdapter yybAdapter = null;
	/**
	 * Static and shared by every instance; initBusinessUi fills it with "label,code" strings, and
	 * a slot stays null when its config line is empty.
	 */
	private static String[] depItems = null;
	/**
	 * 1 when the trade config asks for a branch selection, otherwise -1; it gates both the spinner
	 * and saveBusinessCode.
	 */
	private int businessFlag = -1;
	/**
	 * Set by myAdapter.getView when it draws the row that is currently selected, not by a
	 * selection listener.
	 */
	private String selectedYybItem = "";
	private int selectedYybIndex = -1;
	private DialogUtils messageDialog;
	private ImageView accountIcon;
	private EditText authCodeEdit;
	private ImageView authCodeImage;
	// 验证码模式,1--显示图形验证码
	private int authCodeMode = -1;
	/**
	 * Code last drawn by refreshAuthCode; isAuthCodeValid compares the typed text against it
	 * exactly.
	 */
	private String authCodeValue;
	private RelativeLayout authCodeLayout;
	private final AuthCode authCodeGenerator = new AuthCode();
	/**
	 * Fetched lazily from app.getTradeCfg and replaced by applyBroker after the configuration is
	 * reset for a new broker.
	 */
	private MIniFile tradeCfg = null;

	/**
	 * One parsed entry of a "|"-separated config list: its display label and its numeric code.
	 */
	private class KeyValue {
		public String label = "";
		public int value;
	}

	private QlMobileApp qlApp;
	/**
	 * First character of the second comma field of the protocol URL; the three chained risk
	 * requests all reuse it.
	 */
	private String protocolIndex;
	/**
	 * Keyed by 0-based position, so the loops that call get(i) read entries in config order.
	 */
	private final SparseArray<KeyValue> accountTypes = new SparseArray<>();
	// 当前账户类型
	private int accountType;
	// 当前安全方式
	private int safeType;
	// 认证口令
	private String commandPassword;

	private Button authCodeCheckButton;
	/**
	 * Security modes, keyed the same way as accountTypes; value 0 means the image captcha and any
	 * other value means a typed command password.
	 */
	private final SparseArray<KeyValue> authCodeTypes = new SparseArray<>();

	/**
	 * Preference store that AccountTool reads and writes the numbered GP_Account slots through.
	 */
	private SPUtils prefs;
	/**
	 * Filled by message arg1 36, extended with options by arg1 37, and handed to RiskCheckActivity
	 * on arg1 39.
	 */
	private final List<RiskCheckData> riskQuestions = new ArrayList<>();

	@Override
	protected void setContentLayout(Bundle savedInstanceState) {
		// When the SMS switch is 1 and no phone number is stored, the user is sent to
		// AuthCodeActivity first; a RESULT_CANCELED reply makes onActivityResult finish this
		// screen.
		if (iniFile.ReadInt("SmsSwitch","switch", 0) == 1) {
			String phone = app.spUtils.getString("phone");
			if (TextUtils.isEmpty(phone)) {
				// 跳转到用户验证界面
				Intent intent = new Intent(this, AuthCodeActivity.class);
				intent.putExtra("from_which_page", 10);
				startActivityForResult(intent, 1);
			}
		}
		setContentView(R.layout.ql_activity_login_gp);
		qlApp = QlMobileApp.getInstance();
	}

	@Override
	protected void initView() {
		// 获取跳转页面
		try {
			// Defaults to -1, which matches none of the routes in handleLoginResult, so the screen
			// simply finishes after login.
			fromWhere = getIntent().getIntExtra("from_which_page", -1);
		} catch (Exception e) {
			L.e(e.getMessage());
		}
		// Mode 1 shows the image captcha row; the default of 0 hides it.
		authCodeMode = iniFile.ReadInt("LoginAuthCode","authcode", 0);
		titleView = (TextView) findViewById(R.id.tv_title);
		backView = (TextView) findViewById(R.id.tv_back);
		brokerNameView = (TextView) findViewById(R.id.tv_qs);
		brokerIconView = (ImageView) findViewById(R.id.iv_qsicon);
		accountEdit = (EditText) findViewById(R.id.et_user);
		passwordEdit = (EditText) findViewById(R.id.et_pwd);
		accountTypeView = (TextView) findViewById(R.id.tv_type);
		loginButton = (Button) findViewById(R.id.btn_login_trade);
		popupLayout = (LinearLayout) findViewById(R.id.layout_logingp_on);
		minuteView = (TextView) findViewById(R.id.tv_logingp_minute);
		yybSpinner = (Spinner) findViewById(R.id.spinner_yyb);
		TextView yybTextView = (TextView) findViewById(R.id.tv_yyb);
		yybLayout = (RelativeLayout) findViewById(R.id.rl_yyb_code);
		yybImageView = (ImageView) findViewById(R.id.iv_yyb2);
		accountIcon = (ImageView) findViewById(R.id.iv_user);
		authCodeEdit = (EditText) findViewById(R.id.et_authCode);
		authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
		authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
		clearView = (TextView) findViewById(R.id.tv_clear);
		prefs = SPUtils.getInstance(this);
		// Highest account slot index used so far; removeStoredAccount and saveCurrentAccount grow
		// from this value.
		app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
		authCodeCheckButton = (Button) findViewById(R.id.bt_check);
		accountEdit.addTextChangedListener(textWatcher);
	}

	/**
	 * Only afterTextChanged does anything: it shows the clear button while the account field holds
	 * text and hides it when the field is empty.
	 */
	TextWatcher textWatcher = new TextWatcher() {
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

	// 点击券商栏进入券商选择
	private final View.OnClickListener accountClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The listener is attached only to the broker row, so this id check is the sole case
			// it handles.
			if (view.getId() == R.id.rl_account) {
				ARouterUtils.startActivityByPath("/options/activity/QLSelectBrokersActivity", activity);
			}
		}
	};

	@Override
	protected void initListener() {
		backView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		popupLayout.setOnClickListener(this);
		yybLayout.setOnClickListener(this);
		yybImageView.setOnClickListener(this);
		accountIcon.setOnClickListener(this);
		accountIcon.setOnClickListener(this);
		authCodeImage.setOnClickListener(this);
		findViewById(R.id.iv_accType).setOnClickListener(this);
		authCodeCheckButton.setOnClickListener(this);
		clearView.setOnClickListener(this);
	}

	@Override
	protected void initParams() {
	}

	@Override
	protected void initData() {
		// The broker goes first because applyBroker resets the trade config and reloads it.
		// loadLoginConfig then reads the account types and security modes for that broker.
		initBrokerUi();
		loadLoginConfig();
		titleView.setText(R.string.ql_gp_trade_login);
		try {
			// The account comes from the intent, or else from the last saved account. Caller 3
			// starts with a blank field.
			String account = getIntent().getStringExtra("account_gp_zjzh");
			if (TextUtils.isEmpty(account)) {
				if (fromWhere == 3) {
					account = "";
				} else {
					account = app.spUtils.getString("account_gp");
				}
			}
			savedAccount = account;
			// Only the masked form is shown; the real value stays in savedAccount for the login
			// tap.
			accountEdit.setText(StringUtils.maskSensitive(account));
			accountEdit.setSelection(accountEdit.getText().toString().trim().length());
		} catch (Exception e) {
			L.e(e.getMessage());
		}

		if (authCodeMode == 1) {
			authCodeLayout.setVisibility(View.VISIBLE);
			refreshAuthCode();
		} else {
			authCodeLayout.setVisibility(View.GONE);
		}
		// A timeout saved by the popup wins over the app default and is copied back into
		// app.ProgressTimeGP.
		String progress = app.spUtils.getString("ProgressTimeGP_progress");
		if (!TextUtils.isEmpty(progress)) {
			minuteView.setText(progress + "分钟");
			app.ProgressTimeGP = progress;
		} else {
			minuteView.setText(app.ProgressTimeGP + "分钟");
		}
		// The list that startTradeLogin connects with is derived from the stored broker addresses
		// and the stored selected address.
		tradeAddressList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any cancelled result finishes this screen, including one from AccountManageActivity,
		// because both launches use request code 1.
		if (resultCode == RESULT_CANCELED) {
			finish();
		} else if (resultCode == 577) {
			// Result 577 carries a chosen account; it is kept unmasked and shown masked, as in
			// initData.
			savedAccount = data.getStringExtra("account_gp_zjzh");
			accountEdit.setText(StringUtils.maskSensitive(data.getStringExtra("account_gp_zjzh")));
			accountEdit.setSelection(accountEdit.getText().toString().trim().length());
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_clear:
				accountEdit.setText("");
				break;

			case R.id.btn_login_trade:
				// The checks run in this order: network, non-empty account, masked-account
				// resolution, non-empty password, captcha, then phone permission. Each failed
				// check stops the tap.
				String account = accountEdit.getText().toString().trim();
				accountPassword = passwordEdit.getText().toString().trim();
				if (!NetUtils.isNetWorkConnected(this)) {
					showErrorMessage("请检查网络是否连接!");
					return;
				}
				if (TextUtils.isEmpty(account)) {
					showToast("输入账户不能为空！");
					return;
				}
				// The field may still hold the masked text set in initData, so the real account is
				// taken from the typed text together with savedAccount.
				accountName = StringUtils.replaceIfMasked(account, savedAccount);
				if (TextUtils.isEmpty(accountPassword)) {
					showToast("输入密码不能为空！");
					return;
				}
				if (!isAuthCodeValid()) {
					return;
				}
				// 检查电话权限
				if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
					// Without the permission only a tip dialog is shown and no login starts from
					// this tap. Request code 122 in onRequestPermissionsResult starts the login
					// whether permission is then granted or denied.
					L.i(TAG, "READ_PHONE_STATE Permission Denied");
					PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, false);
				} else {
					L.i(TAG, "READ_PHONE_STATE Permission 已授权");
					// The device identifiers are cached on app first because sendTradeLogin copies
					// them into the login request.
					app.IMEI = NetUtils.getIMEI(context);
					app.IMSI = NetUtils.getIMSI(context);
					app.ICCID = NetUtils.getICCID(context);
					app.LINENUMBER = NetUtils.getLineNumber(context);
					startTradeLogin(tradeAddressList);
				}
				break;

			case R.id.layout_logingp_on:
				loginPopup = new LoginPopupWindow(this, 1);
				loginPopup.setAnimationStyle(R.style.PopupAnimation); // 设置动画
				if (loginPopup.isShowing()) {
					loginPopup.dismiss();
				} else {
					loginPopup.showAtLocation(popupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
					boolean isShow = loginPopup.isShowing();
					// The chosen minutes are saved to preferences and to app.ProgressTimeGP, which
					// initData reads back on the next open.
					loginPopup.setCallback(new LoginPopupWindow.PopupWinBack() {
						@Override
						public void onInput(String input) {
							// 保存当前选择的时间
							minuteView.setText(input + "分钟");
							app.spUtils.putString("ProgressTimeGP_progress", input);
							app.ProgressTimeGP = input;
						}
					});
				}
				break;
			case R.id.tv_back:
				// The result or event is sent before finish so the caller learns that login was
				// abandoned.
				notifyLoginCancelled();
				finish();
				break;
			case R.id.iv_yyb2:
				yybSpinner.performClick();
				break;
			case R.id.iv_user:
				// 账户管理界面
				Intent intent = new Intent(this, AccountManageActivity.class);
				// Code 14 marks this screen as the caller; an account picked there comes back as
				// result 577.
				intent.putExtra("from_which_page_account", 14);
				startActivityForResult(intent, 1);
				break;
			case R.id.iv_authCode:
				refreshAuthCode();
				break;
			case R.id.iv_accType:
				// With zero or one account type there is nothing to choose from, so the tap is
				// ignored.
				if (accountTypes.size() <= 1) {
					return;
				}
				showAccountTypeDialog(accountTypes);
				break;
			case R.id.bt_check:
				//如果安全方式只有一个，则直接返回
				if (authCodeTypes.size() <= 1) {
					return;
				}
				showAuthCodeTypeDialog(authCodeTypes);
				break;
		}
	}

	/**
	 * 校验输入的验证码
	 */
	private boolean isAuthCodeValid() {
		// Only security mode 0 with captcha mode 1 is checked; every other combination passes. A
		// wrong code draws a new one, so the user must read the new image.
		if (safeType != 0) {
			return true;
		}
		String input = authCodeEdit.getText().toString().trim();
		if (authCodeMode == 1) {
			if (input.length() < 1) {
				showErrorMessage("请输入验证码!");
				return false;
			}
			if (!authCodeValue.equals(input)) {
				showErrorMessage("验证码不正确!");
				refreshAuthCode();
				return false;
			}
		}
		return true;
	}

	private void refreshAuthCode() {
		// Draws a new four-character code and shows it as the image background.
		authCodeValue = authCodeGenerator.genAuthCode(4);
		authCodeImage.setBackgroundDrawable(authCodeGenerator.createAuthCode(authCodeValue));
		authCodeGenerator.createAuthCode(authCodeValue).getBitmap().recycle();
		// In debug builds with mode 0 the field is prefilled with the code. In release builds it
		// is cleared so an old entry cannot be resubmitted.
		if(QlMobileApp.getInstance().getIsDebug()){
			if (safeType == 0) {
				authCodeEdit.setText(authCodeValue);
			}
		}else{
			authCodeEdit.setText("");
		}

	}

	// 读取记录的营业部选取
	private int getBusinessCode() {
		// Returns the branch index stored by saveBusinessCode, which initBusinessUi uses as the
		// spinner position.
		int code = 0;
		String businessCode = "" + app.spUtils.getInt("Busines_Code");
		if (!TextUtils.isEmpty(businessCode)) {
			code = app.spUtils.getInt("Busines_Code");
		}
		return code;
	}

	private void continueLogin() {
		// loginType "1" forces a command-password change first; isGpLogin is set only after that
		// change succeeds (arg1 25).
		if ("1".equals(app.gpAccountInfo.mBasicInfo.loginType)) {
			showChangePwdDialog(); // 修改交易密码
		} else {
			app.isGpLogin = true; // 把登录成功状态存起
			handleLoginResult();
		}
	}

	private void loadLoginConfig() {
		if (tradeCfg == null) {
			tradeCfg = app.getTradeCfg();
		}

		// Each list is "|"-separated with comma fields per entry. For example "A,1,x|B,7,y" gives
		// accountTypes {0:(A,1), 1:(B,7)}: account types take their value from the second field,
		// security modes from the third.
		String AcTypes = tradeCfg.ReadString("login","账号类型", "");
		String safeTypes = tradeCfg.ReadString("login","安全方式", "");
		app.fileVersion = tradeCfg.ReadString("base", "ver", "");

		String[] items = AcTypes.split("\\|");
		// An empty setting still splits into one empty item, so the selector icon is hidden and a
		// single entry is created from that empty text.
		if (items.length <= 1) {
			findViewById(R.id.iv_accType).setVisibility(View.GONE);
		}
		accountTypes.clear();
		if (items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				KeyValue data = new KeyValue();
				data.label = STD.getValue(items[i], 1, ',');
				data.value = STD.getValueInt(items[i], 2, ',');
				STD.getValueInt(items[i], 3, ',');
				accountTypes.put(i, data);
			}
		}
		// The saved type is used if there is one, otherwise the first config entry; value 7 shows
		// the customer-number label and every other value the fund-account label.
		int value = app.spUtils.getInt("account_type_gp", -1);
		if (value == -1) {
			value = accountTypes.get(0).value;
		}
		if (value == 7) {
			accountTypeView.setText("账户类型(客户号)");
		} else {
			accountTypeView.setText("账户类型(资金帐号)");
		}
		accountType = value;

		items = safeTypes.split("\\|");
		authCodeTypes.clear();
		if (items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				KeyValue data = new KeyValue();
				data.label = STD.getValue(items[i], 1, ',');
				data.value = STD.getValueInt(items[i], 3, ',');
				STD.getValueInt(items[i], 2, ',');
				authCodeTypes.put(i, data);
			}
		}
		// Both calls depend on the lists and tradeCfg that were just refreshed, so they must stay
		// after the parsing.
		updateAuthCodeUi();
		initBusinessUi();
	}

	private void removeStoredAccount() {
		// Slots 0..COUNTGP are scanned and only the first slot holding the same account is
		// cleared. The account is then written to a new top slot. Example: COUNTGP 2 with the
		// account in slot 1 clears slot 1, writes slot 3, and stores 3.
		for (int i = 0; i < (app.COUNTGP + 1); i++) {
			Account user = AccountTool.getUser(gson, prefs, "GP_Account" + i);
			if (user != null) {
				if (TextUtils.equals(user.accName, accountName)) {
					AccountTool.clearUser(prefs, "GP_Account" + i);
					break;
				}
			}
		}
		// 保存此次登录账号信息
		saveCurrentAccount();
		// 保存所保存的账号数，用于修改保存的位置
		app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
	}

	/**
	 * The mode comes from the saved preference, or else the first entry. It decides whether the
	 * captcha image or the masked numeric command-password input is shown, and it is copied into
	 * safeType.
	 */
	private void updateAuthCodeUi() {
		if (authCodeTypes.size() > 0) {
			//安全方式
			int safeCode = app.spUtils.getInt("auth_code_gp", -1);
			if (safeCode == -1) {
				safeCode = authCodeTypes.get(0).value;
			}
			//安全方式多于一种，显示下拉框
			if (authCodeTypes.size() == 1) {
				// With one mode the widgets follow that sole entry's value, and the chooser button
				// shows its label only when that value is not 0.
				if(authCodeTypes.get(0).value == 0){
					authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
					authCodeCheckButton.setVisibility(View.GONE);
					authCodeImage.setVisibility(View.VISIBLE);
					authCodeEdit.setHint("请输入验证码");
				}else{
					authCodeImage.setVisibility(View.GONE);
					authCodeCheckButton.setVisibility(View.VISIBLE);
					authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					authCodeEdit.setHint("请口令验证码");
					authCodeEdit.setText("");
					authCodeCheckButton.setText(authCodeTypes.get(0).label);
				}
			} else {
				// The button label comes from the entry whose value equals safeCode; if none
				// match, the label is left as it was.
				for (int i = 0; i < authCodeTypes.size(); i++) {
					if (authCodeTypes.get(i).value == safeCode) {
						authCodeCheckButton.setText(authCodeTypes.get(i).label);
						break;
					}
				}

				//如果安全方式是'0'，则会有一个验证码显示
				if (safeCode == 0) {
					authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
					authCodeImage.setVisibility(View.VISIBLE);
					authCodeCheckButton.setVisibility(View.VISIBLE);
					authCodeEdit.setHint("请输入验证码");
				} else {
					authCodeImage.setVisibility(View.GONE);
					authCodeCheckButton.setVisibility(View.VISIBLE);
					authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					authCodeEdit.setHint("请输入口令验证码");
					authCodeEdit.setText("");
				}
			}
			// safeType changes only when at least one mode is configured; an empty list leaves the
			// previous value.
			safeType = safeCode;
		}
	}

	// 初始化券商信息
	private void initBrokerUi() {
		// Runs only when the config broker code is 0, meaning the user picks the broker. A stored
		// broker code is restored through applyBroker.
		if (iniFile.ReadInt("login", "qsdm", -1) != 0) {
			return;
		}
		if (app.spUtils.getInt("brokers_code") != 0) {
			app.mBrokersInfo = new BrokersInfo();
			app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
			app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
			applyBroker(app.mBrokersInfo);
		} else {
			brokerNameView.setText("请选择券商");
		}
		findViewById(R.id.iv_accType).setOnClickListener(this);
		// The broker row can be tapped to change broker when no broker is set or no trade session
		// is logged in.
		if (app.mBrokersInfo == null || !app.isTradeLogin) {
			findViewById(R.id.rl_account).setOnClickListener(accountClickListener);
		}
	}

	private void saveBusinessCode(){// 保存用户登录成功后的记录
		// Stores the spinner index that myAdapter last recorded, and only when branch selection is
		// enabled.
		if (businessFlag == 1) {
			app.spUtils.putInt("Busines_Code", selectedYybIndex);
		}
	}

	/** 保存此次登陆用的账号 */
	private void saveCurrentAccount() {
		// COUNTGP is raised first so the new record lands one slot above every existing one. The
		// account is stored with its password and each shareholder account from gpAccountInfo.
		app.COUNTGP++;
		Account account = new Account();
		String accountName = this.accountName;
		String accountPwd = this.accountPassword;
		account.accName = accountName;
		account.accPwd = accountPwd;
		for (AccountInfo.StockHolderInfo holderInfo : app.gpAccountInfo.gdzhList) {
			String str = holderInfo.gdzh;
			Shares shares = new Shares();
			shares.shaName = str;
			account.lst.add(shares);
		}
		AccountTool.saveUser(account, gson, prefs, "GP_Account" + app.COUNTGP);
	}

	@SuppressLint("SimpleDateFormat")
	private void saveLoginTime() {
		// Local time as "yyyy-MM-dd HH:mm:ss", stored under login_time_gp.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		L.e("当前时间：" + time);
		app.spUtils.putString("login_time_gp", "" + time);
	}

	// 加载营业部配置信息
	private void initBusinessUi() {
		if (tradeCfg == null) {
			tradeCfg = app.getTradeCfg();
		}
		String businessStr = tradeCfg.ReadString("login","是否需要设置营业部", "no");
		// Only the exact text "yes" turns branch selection on; the default "no" and any other
		// value hide it.
		if (TextUtils.equals(businessStr, "yes")) {// 需要设置营业部
			businessFlag = 1;
		} else {
			businessFlag = -1;
		}

		if (businessFlag == 1) {// 需要对营业部进行设置
			yybLayout.setVisibility(View.VISIBLE);
			zhongtaiIni = app.getTradZtMIniFile();
			// DepAccount gives the count N, and keys dep1..depN are read. Each entry keeps its
			// first and third comma fields as "label,code".
			int number = zhongtaiIni.ReadInt("trade_zhongtai","DepAccount", 0);
			depItems = new String[number];
			for (int i = 0; i < number; i++) {
				String name = "dep" + (i + 1);
				String dep = zhongtaiIni.ReadString("trade_zhongtai",name, "");
				if (dep.length() > 0) {
					String label = STD.getValue(dep, 1, ',');
					int YybCode = STD.getValueInt(dep, 3, ',');
					depItems[i] = label + "," + YybCode;
				}
			}
			yybAdapter = new myAdapter();
			yybSpinner.setAdapter(yybAdapter);
			// Restores the last saved branch; drawing that row through myAdapter is what sets
			// app.yybCode.
			yybSpinner.setSelection(getBusinessCode());

		} else {// 不需要设置营业部
			yybLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Spinner adapter over depItems. Besides drawing labels, it records the selected branch
	 * whenever the selected row is rendered.
	 */
	private class myAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return depItems == null ? 0 : depItems.length;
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
				LayoutInflater inflater = LayoutInflater.from(activity);
				convertView = inflater.inflate(R.layout.ql_spinner_yyb_item, parent, false);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A null slot renders as an empty label. The null check on the next line keeps
			// items[1] from being read, since "" splits into a single element.
			String[] items = (depItems[position] == null ? "" : depItems[position]).split(",");
			if (position == yybSpinner.getSelectedItemPosition() && depItems[position] != null) {
				selectedYybItem = depItems[position];
				selectedYybIndex = position;
				// The code part of the selected entry becomes app.yybCode, which sendTradeLogin
				// sends as code_yyb.
				app.yybCode = items[1];
			}
			holder.textView.setText("" + items[0]);
			return convertView;
		}

		public final class ViewHolder {
			public TextView textView;
		}
	}

	/**
	 * Lists each stored address by its second '|' field and marks the one that equals the current
	 * connection. Choosing a row restarts login against that single address.
	 */
	private void showTradeAddressDialog() {
		List<String> serverList = app.spUtils.getArray("addr_trade_gp");

		String oldServer = app.mConnectAddress.gpAddress;
		if (serverList != null && serverList.size() >= 1) {
			String items = null;
			int selectedIndex = 0;
			int index = 0;
			List<String> itemList = new ArrayList<>();
			for (String server : serverList) {
				items = STD.getValue(server, 2, '|');
				if (TextUtils.equals(server, oldServer)) {
					items = items + " (当前连接服务器)";
					selectedIndex = index;
				}
				itemList.add(items);
				index++;
			}
			// While this flag is set, showLoginErrorDialog shows nothing, so connection errors
			// from the old attempt do not cover the picker.
			addressDialogShowing = true;
			SingleChoiceDialog dialog = new SingleChoiceDialog(this);
			dialog.setTitle("选择交易服务器");
			dialog.setData(itemList, selectedIndex, new SingleChoiceDialog.IOnClickListener() {
				@Override
				public void onSelected(String item, int position) {
					List<String> selectedHosts = new ArrayList<>();
					selectedHosts.add(serverList.get(position));
					L.i("address==选择==>" + selectedHosts.get(0));
					startTradeLogin(selectedHosts);
					addressDialogShowing = false;
				}
			});
			dialog.show();
		}
	}

	// 显示修改交易密码窗口
	private void showChangePwdDialog() {
		// The custom view's three fields are read by modfiyPwd when the dialog's confirm choice
		// fires.
		View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
		MultifunctionDialog dialog = new MultifunctionDialog(this);
		dialog.setMessageTitle("修改口令");
		dialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
			@Override
			public void onChoice(String item, int position) {
				modfiyPwd(view);
			}
		});
		dialog.show();
	}

	// 修改交易密码
	private void modfiyPwd(View view) {
		EditText etPwd; // 交易密码EditText
		EditText etNewPwd; // 新交易密码EditText
		EditText etConfirmPwd; // 确认交易密码EditText

		etPwd = (EditText) view.findViewById(R.id.et_pwd);
		etNewPwd = (EditText) view.findViewById(R.id.et_newPwd);
		etConfirmPwd = (EditText) view.findViewById(R.id.et_confirmPwd);

		String pwd = etPwd.getText().toString().trim();
		// Each empty field or a new/confirm mismatch stops with a toast, and no request is sent.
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

		// The new value is kept so the arg1 25 reply can write it into BasicInfo.
		commandPassword = newPwd;
		sendModifyPwd(pwd, newPwd, 4);
	}

	// 发送修改密码请求
	private void sendModifyPwd(String pwd, String newPwd, int pwdType) {
		ModfiyPwdBean bean = new ModfiyPwdBean();
		// Uses the account and login password that the arg1 1 branch wrote into BasicInfo after
		// login.
		AccountInfo.BasicInfo mBasicInfo = app.gpAccountInfo.mBasicInfo;
		bean.zjzh = mBasicInfo.ZJZH;
		bean.tradePwd = mBasicInfo.PassWord;
		bean.pwd = pwd;
		bean.newPwd = newPwd;
		bean.pwdType = pwdType;
		if (app != null && app.mTradegpNet != null) {
			app.mTradegpNet.setHandler(mainHandler);
			app.mTradegpNet.changePassword(bean);
		}
	}

	/**
	 * 登录结果处理
	 */
	private void handleLoginResult() {
		// The account is persisted before routing. Callers 2 and 9 get RESULT_OK, 10 gets result
		// 988, 5 opens the unlock screen, 14 opens TradeActivity, and 18 continues to the policy
		// trade screen.
		L.i(TAG, "fromWhere:" + fromWhere);
		app.spUtils.putString("account_gp", accountName);
		// 替换账号
		removeStoredAccount();

		if (fromWhere == 2) {
			setResult(RESULT_OK);
		} else if (fromWhere == 3) {
			finish();
		}else if (fromWhere == 5) {
			ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", activity);//进入解锁界面
		}else if (fromWhere == 10) {
			setResult(988);
		} else if (fromWhere == 9) {
			setResult(RESULT_OK);
		} else if (fromWhere == 14) {
			Intent intent = new Intent(this, TradeActivity.class);
			intent.putExtra("trade_index", 1);
			startActivity(intent);
		} else if(fromWhere == 18) {
			//股票账号名和期权账号名不一致时,给出提示
			if(!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME, app.gpAccountInfo.mBasicInfo.NAME)){
				String msg = getResources().getString(R.string.cljy_zhbyz_tip);
				showToast(msg);
				app.isGpLogin = false;
				app.mTradegpNet.disconnect();
				return;
			}
			ARouterUtils.navigateWithIntent("/options/activity/QLPolicyTradeActivity",this.getIntent(), this);
		}
		// Every other path saves the login time and branch and closes the screen.
		saveLoginTime();
		saveBusinessCode();
		finish();
	}

	/**
	 * 风险认识弹框
	 */
	private void showRiskInfoDialog() {
		// An empty RiskInfo skips the dialog. Otherwise the button's effect depends on
		// ForceRiskBJ: empty or "0" continues unless "0" is chosen; "1" continues on "1"/"2" and
		// opens the protocol on "3"/"4"; "2" does the same as "1" and also uploads the choice when
		// MutualBJ is "1".
		String riskInfo = qlApp.gpAccountInfo.mBasicInfo.RiskInfo;
		if (!TextUtils.isEmpty(riskInfo)) {
			Bundle args = new Bundle();
			args.putString("dialog_content", riskInfo);
			args.putString("dialog_button", qlApp.gpAccountInfo.mBasicInfo.MutualInfo);

			final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
			final String forceRiskBj = qlApp.gpAccountInfo.mBasicInfo.ForceRiskBJ;
			dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
				@Override
				public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
					dialog.dismiss();

					if (TextUtils.isEmpty(forceRiskBj) || "0".equals(forceRiskBj)) {
						if ("0".equals(item.value)) { //什么都不做

						} else {
							continueLogin();
						}
					}

					if ("1".equals(forceRiskBj)) {
						if ("0".equals(item.value)) {
							return;
						}
						if ("1".equals(item.value) || "2".equals(item.value)) {
							continueLogin();
						}

						if ("3".equals(item.value) || "4".equals(item.value)) { //跳转协议查看
							String url = qlApp.gpAccountInfo.mBasicInfo.QQBIniURL;
							if (!TextUtils.isEmpty(url)) {
								// The "http" test also covers "https". Any other URL must contain
								// a comma and a non-empty second field, whose first character
								// becomes protocolIndex; for example "p,3x" gives "3".
								if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									Uri uri = Uri.parse(url);
									intent.setData(uri);
									startActivity(intent);
								} else {
									protocolIndex = url.split(",")[1].substring(0, 1);
									L.d(TAG, "mutualInfoClick: " + protocolIndex);
									// Starts the question, answer and paper request chain that
									// onReceiveMessage continues.
									requestRiskQuestions(protocolIndex);
								}
							}
						}
					}

					String mutualBj = qlApp.gpAccountInfo.mBasicInfo.MutualBJ;
					if ("2".equals(forceRiskBj)) {
						if ("0".equals(item.value)) {
							// Under mode "2" a refusal is still uploaded when MutualBJ is "1", but
							// login does not continue.
							if ("1".equals(mutualBj)) {
								sendMutualValue(item.value);
							}
						}

						if ("1".equals(item.value) || "2".equals(item.value)) {
							if ("1".equals(mutualBj)) {//上传选择结果
								sendMutualValue(item.value);
								continueLogin();
							} else {
								continueLogin();
							}
						}

						if ("3".equals(item.value) || "4".equals(item.value)) {//跳转协议查看
							String url = qlApp.gpAccountInfo.mBasicInfo.QQBIniURL;
							if (!TextUtils.isEmpty(url)) {
								if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									Uri uri = Uri.parse(url);
									intent.setData(uri);
									startActivity(intent);
								} else {
									protocolIndex = url.split(",")[1].substring(0, 1);
									L.d(TAG, "mutualInfoClick: " + protocolIndex);
									requestRiskQuestions(protocolIndex);
								}
							}
						}
					}
				}
			});
			dialog.show(getSupportFragmentManager(), "riskInfo");
		} else {
			continueLogin();
		}
	}

	/**
	 * Uploads the option the user picked in the risk dialog for this fund account.
	 */
	private void sendMutualValue(String value) {
		SdxInfo params = new SdxInfo();
		params.zjzh = qlApp.gpAccountInfo.mBasicInfo.ZJZH;
		params.tradePwd = qlApp.gpAccountInfo.mBasicInfo.PassWord;
		params.mutualValue = value;
		if (qlApp != null && qlApp.mTradegpNet != null) {
			qlApp.mTradegpNet.setHandler(mainHandler);
			qlApp.mTradegpNet.querySdx(params);
		}
	}

	//向服务器请求试题
	private void requestRiskQuestions(String protocolIndex) {
		// First of three chained requests; the arg1 36 branch handles its records and calls
		// requestRiskAnswers.
		SdxInfo params = new SdxInfo();
		params.zjzh = qlApp.gpAccountInfo.mBasicInfo.ZJZH;
		params.tradePwd = qlApp.gpAccountInfo.mBasicInfo.PassWord;
		params.ProtocalIndex = protocolIndex;
		if (qlApp != null && qlApp.mTradegpNet != null) {
			qlApp.mTradegpNet.setHandler(mainHandler);
			qlApp.mTradegpNet.querySdxFlow(params);
		}
	}

	//向服务器请求答案选项
	private void requestRiskAnswers(String protocolIndex) {
		// Second request; the arg1 37 branch attaches its options to the questions and then calls
		// submitRiskCheck.
		SdxInfo params = new SdxInfo();
		params.zjzh = qlApp.gpAccountInfo.mBasicInfo.ZJZH;
		params.tradePwd = qlApp.gpAccountInfo.mBasicInfo.PassWord;
		params.ProtocalIndex = protocolIndex;
		if (qlApp != null && qlApp.mTradegpNet != null) {
			qlApp.mTradegpNet.setHandler(mainHandler);
			qlApp.mTradegpNet.querySdxOther(params);
		}
	}

	//向服务器请求试卷信息
	private void submitRiskCheck(String protocolIndex) {
		// Last request; the arg1 39 branch opens RiskCheckActivity with the paper title and the
		// collected questions.
		SdxInfo params = new SdxInfo();
		params.zjzh = qlApp.gpAccountInfo.mBasicInfo.ZJZH;
		params.tradePwd = qlApp.gpAccountInfo.mBasicInfo.PassWord;
		params.ProtocalIndex = protocolIndex;
		if (qlApp != null && qlApp.mTradegpNet != null) {
			qlApp.mTradegpNet.setHandler(mainHandler);
			qlApp.mTradegpNet.querySdxDetail(params);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE blocks screenshots and screen capture of this window when the config forbids
		// them.
		if(QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(BrokersEvent event) {
		BrokersInfo info = event.getBrokers();
		if (info == null) {
			return;
		}
		applyBroker(info);
		app.spUtils.putInt("brokers_code",info.qsdm);
		app.spUtils.putString("brokers_name",info.qsName);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 122:
				// Login starts whether permission is granted or denied. A denial sends fixed
				// placeholder identifiers and empty card and line values.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					app.IMEI = NetUtils.getIMEI(context);
					app.IMSI = NetUtils.getIMSI(context);
					app.ICCID = NetUtils.getICCID(context);
					app.LINENUMBER = NetUtils.getLineNumber(context);
					startTradeLogin(tradeAddressList);
				} else {
					app.IMEI = "NoPermissionGetIMEI";
					app.IMSI = "NoPermissionGetIMSI";
					app.ICCID = "";
					app.LINENUMBER = "";
					startTradeLogin(tradeAddressList);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onReceiveMessage(Message msg) {
		// A message with what 100 uses arg1 for the step: 0 connected, 1 logged in, 25 password
		// changed, 36/37/39 risk data received.
		switch (msg.what) {
			case 100:
				if (msg.arg1 == 0) { //连接成功,发送登录请求
					// Password and security input are read again at send time, so edits made
					// during the connection are picked up.
					accountPassword = passwordEdit.getText().toString().trim();
					commandPassword = authCodeEdit.getText().toString().trim();
					loginWithIp(accountName, accountPassword, accountType);
				} else if (msg.arg1 == 1) { //登录成功
					dismissProgressDialog();
					AccountInfo.BasicInfo mBasicInfo = app.gpAccountInfo.mBasicInfo;
					// These values are kept on BasicInfo so later requests such as sendModifyPwd
					// and the risk queries can reuse the login password.
					mBasicInfo.safeType = safeType;
					mBasicInfo.accountType = accountType;
					mBasicInfo.PassWord = accountPassword;
					mBasicInfo.CommandPassWord = commandPassword;
					// With gpSdxEnable set, a non-empty account hint is shown before the risk
					// dialog; otherwise login continues at once.
					if (qlApp.gpSdxEnable) {
						String message = qlApp.gpAccountInfo.mBasicInfo.AccountHint;
						if (!TextUtils.isEmpty(message)) {
							Bundle args = new Bundle();
							args.putString("dialog_content", message);
							args.putString("dialog_button", getString(R.string.ql_ok));
							final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
							dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
								@Override
								public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
									dialog.dismiss();
									showRiskInfoDialog();
								}
							});
							dialog.show(getSupportFragmentManager(), "accounthint");
						} else {
							showRiskInfoDialog();
						}
					} else {
						continueLogin();
					}
				} else if (msg.arg1 == 25) { //修改口令成功
					showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
					app.gpAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
					app.isGpLogin = true; //把登录成功状态存起
					handleLoginResult();
					saveLoginTime();
					saveBusinessCode();
					finish();
				} else if (msg.arg1 == 36) { //取试题成功
					L.e(TAG, "handlerRecvMsg: 取试题信息成功");
					MDBFNew mdbfNew = (MDBFNew) msg.obj;
					riskQuestions.clear();
					// Questions are numbered by record order from 1, and the number prefixes the
					// title; the second record gets orderNum 2 and title "2、" plus its text.
					for (int i = 0, recCount = mdbfNew.getRecordCount(); i < recCount; i++) {
						mdbfNew.seek(i);

						int number = mdbfNew.getInt(682);
						String chooseTitle = mdbfNew.getString(685);
						RiskCheckData checkData = new RiskCheckData();
						checkData.questNo = number;
						checkData.orderNum = i + 1;
						checkData.title = checkData.orderNum + "、" + chooseTitle;
						riskQuestions.add(checkData);
					}
					requestRiskAnswers(protocolIndex);
				} else if (msg.arg1 == 37) { //取答案成功
					L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
					MDBFNew mdbfNew = (MDBFNew) msg.obj;
					for (int i = 0, recCount = mdbfNew.getRecordCount(); i < recCount; i++) {
						mdbfNew.seek(i);

						String chooseItem = mdbfNew.getString(687);
						int number = mdbfNew.getInt(682);
						// Each option is matched to a question by its question number, and options
						// with no matching question are dropped.
						RiskCheckData checkData = RiskCheckData.getDataFromQuestNo(number, riskQuestions);
						if(checkData != null){
							checkData.chooseItem.add(chooseItem);
						}
					}
					submitRiskCheck(protocolIndex);
				} else if (msg.arg1 == 39) { //取试卷信息成功
					L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
					MDBFNew mdbfNew = (MDBFNew) msg.obj;
					String testPaper = mdbfNew.getString(693);
					try {
						Intent intent = new Intent(this, RiskCheckActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("paper_title", testPaper);
						bundle.putString("protical_index", protocolIndex);
						bundle.putInt("from_where", 2);
						// The list is passed as Serializable, so every RiskCheckData inside must
						// also be serializable for the bundle.
						bundle.putSerializable("paper_item", (Serializable) riskQuestions);
						intent.putExtras(bundle);
						startActivity(intent);
					} catch (Exception e) {
						L.e(e.getMessage());
					}
				}
				break;

			case 102:
				Object object = msg.obj;
				// String errors are shown unless suppressErrorTip is set. When the config broker
				// code is 34 and the message reports machine binding, login is retried with
				// security mode 1 and the progress dialog stays.
				if (object instanceof String && !suppressErrorTip) {
					String message = (String) object;
					int applyType = iniFile.ReadInt("login","qsdm", 0);
					if (applyType == 34 && message.contains("您的账户已做过机器绑定")) {
						L.e("您的账户已做过机器绑定");
						safeType = 1;
						loginWithIp(accountName, accountPassword, accountType);
						return;
					}
					dismissProgressDialog();
					// A failed connection gets the dialog that offers a server choice; other
					// errors show only when no message dialog is open.
					if (message.contains("连接交易服务器失败")) {
						//交易客户端和服务器连接断开
						showLoginErrorDialog("连接交易服务器失败!");
						return;
					}
					if (messageDialog == null || !messageDialog.isShowing()) {
						showErrorMessage((String) msg.obj);
					}
				}
				// Every error reply draws a new captcha so the old code cannot be used again.
				refreshAuthCode();
				break;

			case 107:
				// The login flag is cleared. arg1 1 gets the server-choice dialog; any other case
				// shows the message text as a toast.
				this.app.isGpLogin = false;
				dismissProgressDialog();
				if (msg.arg1 == 1) { //连接失败
					showLoginErrorDialog("连接交易服务器失败!");
				} else {
					Object data = msg.obj;
					if (data instanceof String) {
						showToast((String) data);
					}
				}
				refreshAuthCode();
				break;

			case 205:
				dismissProgressDialog();
				// Separates an unreachable server, which gets the server-choice dialog, from no
				// network at all, which gets a toast.
				if (NetUtils.isNetWorkConnected(context)) {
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

	// 错误提示弹框
	private void showLoginErrorDialog(String msg) {
		// Nothing is shown while the address picker is open. An open dialog is replaced, and its
		// OK button opens the picker.
		if (addressDialogShowing) {
			return;
		}
		try {
			if (messageDialog != null && messageDialog.isShowing()) {
				messageDialog.cancel();
				messageDialog.dismiss();
				messageDialog = null;
			}
			messageDialog = new DialogUtils(DongXingLoginForGPActivity.this, "提示", msg, null, true);
			messageDialog.setonClick(new IClickCallBack() {
				@Override
				public void onClickCancel() {
					messageDialog.dismiss();
				}
				@Override
				public void onClickOk() {
					showTradeAddressDialog();
					messageDialog.dismiss();
				}
			});
			messageDialog.show();
		} catch (Exception e) {
			L.e(TAG + "--->DialogShow:" + e.toString());
		}
	}

	private void notifyLoginCancelled() {
		// Caller 2 reads an activity result. Every other caller is told over EventBus with
		// LoginEvent(0).
		if (fromWhere == 2) {
			setResult(RESULT_CANCELED);
		} else {
			EventBus.getDefault().post(new LoginEvent(0));
		}
	}

	private boolean addressDialogShowing;

	private List<String> tradeAddressList;

	/**
	 * Clears the picker flag and builds the trade connection from addrList; a null connection
	 * means no address and stops here. The progress dialog stays until a reply handler dismisses
	 * it.
	 */
	private void startTradeLogin(List<String> addrList) {
		addressDialogShowing = false;
		showProgressDialog("登录中，请稍侯...");
		app.initGpTradeNet(addrList);
		if (app.mTradegpNet == null) {
			Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
			dismissProgressDialog();
			return;
		}
		app.mTradegpNet.setHandler(mainHandler);
		L.i(TAG, "是否断开连接：" + app.mTradegpNet.isConnected());
		// startTradeConnect is called only when the connection reports connected; otherwise the
		// connection is released.
		if (!app.mTradegpNet.isConnected()) {
			app.mTradegpNet.release();
		} else {
			app.mTradegpNet.startTradeConnect("20090514.01");
		}
	}

	private void sendTradeLogin(String account, String password, int accountType, String localIP) {
		TradeLoginBean loginBean = new TradeLoginBean();
		loginBean.type = accountType;
		loginBean.att = 0;
		loginBean.market = 0;
		loginBean.account = account;
		loginBean.tradePwd = password;
		loginBean.phone = app.spUtils.getString("phone");
		loginBean.ip = localIP;
		loginBean.mac = NetUtils.getLocalMacAddress(this);
		loginBean.imei = app.IMEI;
		loginBean.imsi = app.IMSI;
		loginBean.iccid = app.ICCID;
		loginBean.lineNumber = app.LINENUMBER;
		loginBean.version = app.ql_version;
		loginBean.code_yyb = app.yybCode;
		loginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
		// Only security mode 4 sends the security field text as safePwd. Every other mode sends an
		// empty safePwd.
		if (safeType == 4) {
			loginBean.safeType = safeType;
			String authCodeText = authCodeEdit.getText().toString().trim();
			loginBean.safePwd = authCodeText;
		} else {
			loginBean.safeType = safeType;
			loginBean.safePwd = "";
		}
		loginBean.fileVersion = app.fileVersion;
		if (app != null && app.mTradegpNet != null) {
			app.mTradegpNet.setHandler(mainHandler);
			app.mTradegpNet.login(loginBean);
		}
	}

	/**
	 * The login request goes out in both cases: with the public IP when the lookup succeeds, or
	 * the local address when it fails.
	 */
	private void loginWithIp(final String finalAccount, final String finalPassword, final int finalAccountType) {
		QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
			@Override
			public void doSuccess(String ip) {
				sendTradeLogin(finalAccount, finalPassword, finalAccountType, ip);
			}

			@Override
			public void doFailure() {
				sendTradeLogin(finalAccount, finalPassword, finalAccountType, NetUtils.getLocalIpAddress());
			}
		});
	}

	/**
	 * Counts matches, each search starting one character after the last match, so overlapping
	 * matches also count. The -2 sentinel makes the first search start at 0; for example "a|b|c"
	 * with "|" finds offsets 1 and 3, giving 2.
	 */
	private int countOccurrences(String source, String target) {
		int count = 0;
		int offset = -2;
		while (offset != -1) {
			if (offset == -2) {
				offset = -1;
			}
			offset = source.indexOf(target, offset + 1);
			if (offset != -1) {
				count++;
			}
		}
		return count;
	}

	private void applyBroker(BrokersInfo info) {
		brokerNameView.setText(info.qsName);
		app.mBrokersInfo = info;

		String icon = "appicon_" + info.qsdm;
		// The broker icon is looked up as mipmap "appicon_" plus the broker code; if that resource
		// is missing, the default login icon is used.
		int imgId = getResources().getIdentifier(icon, "mipmap", activity.getPackageName());
		L.i(TAG, "imgId:" + imgId);
		if (imgId == 0) { //不存在图标
			imgId = R.mipmap.login_icon;
		}
		brokerIconView.setImageResource(imgId);

		Set<String> addrSet = new HashSet<String>();

		String serverAddrList = app.spUtils.getString("addr_list");
		if (!TextUtils.isEmpty(serverAddrList)) {
			L.i(TAG, "serverAddrList=" + serverAddrList);
			// The number of "|" marks sets how many addrN keys are tried, and the scan stops at
			// the first missing key. Entries that name the broker and do not contain "期权" add the
			// part before their first "|".
			int itemCount = countOccurrences(serverAddrList, "|");
			for (int i = 1; i <= itemCount; i++) {
				String addrConf = STD.getPara(serverAddrList, "addr" + i, '=', ',');
				if (TextUtils.isEmpty(addrConf)) {
					break;
				} else if (addrConf.contains(info.qsName) && !addrConf.contains("期权")) {
					L.i(TAG, "serveraddr:" + addrConf);
					String[] items = addrConf.split("\\|");
					addrSet.add(items[0]);
				}
			}
		}

		// Addresses from the bundled brokers.cfg are merged in the same way; the HashSet removes
		// duplicates but keeps no order.
		MIniFile mIniFile = new MIniFile();
		mIniFile.setData(mIniFile.getFromAssets(activity, "brokers.cfg"));
		String addrList = mIniFile.ReadString("addr_list","add", "");
		L.i(TAG, "addrList=" + addrList);
		int itemCount = countOccurrences(addrList, "|");
		for (int i = 1; i <= itemCount; i++) {
			String addrConf = STD.getPara(addrList, "addr" + i, '=', ',');
			if (TextUtils.isEmpty(addrConf)) {
				break;
			} else if (addrConf.contains(info.qsName) && !addrConf.contains("期权")) {
				L.i(TAG, "localaddr:" + addrConf);
				String[] items = addrConf.split("\\|");
				addrSet.add(items[0]);
			}
		}

		List<String> finalAddrList = new ArrayList<String>(addrSet);
		for (String addr : finalAddrList) {
			L.i(TAG, "Final addr--->" + addr);
		}
		// The merged list is persisted, the connect list is derived again, and the broker's config
		// is reloaded before the login settings are parsed anew.
		app.spUtils.putArray(finalAddrList, "addr_trade_gp");
		tradeAddressList = filterFunctionIds(app.spUtils.getArray("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
		L.i(TAG, "读取配置文件:" + "trade_server" + info.qsdm + ".ini");
		app.resetConfigurationFile();
		tradeCfg = app.getTradeCfg();

		loadLoginConfig();
	}

	private void showAccountTypeDialog(final SparseArray<KeyValue> items) {
		// The row whose value equals accountType is preselected, else row 0. A choice is persisted
		// and updates the field label in the same way as loadLoginConfig.
		String[] strings = new String[items.size()];
		int selectedIndex = 0;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).value == accountType) {
				selectedIndex = i;
			}
			strings[i] = items.get(i).label;
		}

		MultifunctionDialog dialog = new MultifunctionDialog(this);
		dialog.showChoiceWithSelection(strings, selectedIndex, new MultifunctionDialog.IOnClickListener() {
			@Override
			public void onChoice(String item, int position) {
				app.spUtils.putInt("account_type_gp", items.get(position).value);
				accountType = items.get(position).value;
				if (items.get(position).value == 7) {
					accountTypeView.setText("账户类型(客户号)");
				} else {
					accountTypeView.setText("账户类型(资金帐号)");
				}
			}
		});
		dialog.show();
	}

	private void showAuthCodeTypeDialog(final SparseArray<KeyValue> items) {
		// A choice is persisted and becomes safeType. Mode 0 shows a fresh captcha image; any
		// other mode switches the field to masked numeric command-password input.
		String[] strings = new String[items.size()];
		int selectedIndex = 0;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).value == safeType) {
				selectedIndex = i;
			}
			strings[i] = items.get(i).label;
		}

		MultifunctionDialog dialog = new MultifunctionDialog(this);
		dialog.showChoiceWithSelection(strings, selectedIndex, new MultifunctionDialog.IOnClickListener() {
			@Override
			public void onChoice(String item, int position) {
				app.spUtils.putInt("auth_code_gp", items.get(position).value);
				safeType = items.get(position).value;
				if (items.get(position).value == 0) {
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
				authCodeCheckButton.setText(item);
			}
		});
		dialog.show();
	}
}
