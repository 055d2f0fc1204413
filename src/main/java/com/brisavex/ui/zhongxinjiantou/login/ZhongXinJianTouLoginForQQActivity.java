/*
 * Runs the trading-login screen for the options account. It collects an account, a trading
 * password and a second factor, which is either a locally drawn captcha or a typed safe code. It
 * then connects through app.mTradeqqNet and sends a TradeLoginBean. Server replies arrive in
 * onReceiveMessage, which can lead to a confirmation dialog, a risk dialog, a forced
 * command-password change, or straight to onLoginSuccess and navigateAfterLogin. Choosing a
 * broker, whether restored from SPUtils or received as a BrokersEvent, rebuilds the
 * "addr_trade_qq" address list and re-reads the trade config that fills the account-type and
 * safe-type choices. The fields zhjg, jymm, dlmm, safeType and accountType carry values from the
 * login click through these asynchronous replies.
 */
package com.brisavex.ui.zhongxinjiantou.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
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

import com.pelvovik.devices.MyDevices;
import com.pelvovik.devices.NetworkChange;
import com.pelvovik.devices.OnNetWorkChange;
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
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录界面
 */
public class ZhongXinJianTouLoginForQQActivity extends BaseActivity implements View.OnClickListener {
	private static final String logTag = ZhongXinJianTouLoginForQQActivity.class.getSimpleName();

	private TextView tvTitle;
	private TextView tvBack;
	private TextView tvBrokersName;
	private ImageView ivBrokerIcon;
	private EditText etAccount;
	private EditText etPwd;
	private TextView tvAccType;
	private Button btnLogin;

	private ImageView iv_user;//账户历史

	public SPUtils sharedPrefs;
	public Gson gson = new Gson();

	private LoginPopupWindow loginPopupWindow;
	private LinearLayout loginqq_on;
	private TextView tv_loginminute;
	private RelativeLayout rl_login_authCode;//验证码
	private EditText et_authCode;
	private ImageView iv_authCode;//验证码生成
	private String authCode;//验证码
	private Button bt_check;  //验证登录类型切换
	/**
	 * Unmasked account for the field, which only ever shows StringUtils.maskSensitive of it; set
	 * from the intent or saved account in initData and from the account picker in
	 * onActivityResult.
	 */
	private String extra_zhjg;//账户号码
	/**
	 * Account actually submitted; resolved when the login button is clicked, then read by the
	 * reply handlers and saved to history in navigateAfterLogin.
	 */
	private String zhjg;
	/**
	 * Set from et_authCode when reply 100 arrives with arg1 0, or to the new password in modfiyPwd
	 * so that reply 25 can store it.
	 */
	private String dlmm;//认证口令
	private String jymm;//交易密码
	private TextView tv_clear;
	/**
	 * 0 means the local captcha is checked by createCheck and any nonzero value skips that check;
	 * 4 makes sendTradeLogin send the typed code as safePwd. It is set by updateAuthCodeMode and
	 * the auth-type dialog, and forced to 1 by one reply-102 case.
	 */
	private int safeType;//安全方式
	private int accountType;//账户类型
	private MIniFile tradeCfgFile = null;
	/**
	 * Caller's "from_which_page" extra, -1 when absent; it picks the navigation in
	 * navigateAfterLogin, the result set by setCancelResult and whether initData pre-fills the
	 * account.
	 */
	private int fromPage = -1;
	/**
	 * Read from the inherited iniFile in initView; 1 shows the captcha row in initData and makes
	 * createCheck demand a matching code.
	 */
	private int authCodeType = -1;
	private AuthCode authCodeMaker = new AuthCode();
	/**
	 * Address list passed to loginWithAddresses by the login button and the permission callback;
	 * recomputed in initData and onEvent.
	 */
	private List<String> listAddr;
	protected QlMobileApp app;

	@Override
	protected void initView() {
		try {
			fromPage = getIntent().getIntExtra("from_which_page", -1);
			getIntent().getStringExtra("go_sy");
		} catch (Exception e) {
			L.e(e.getMessage());
		}
		// A missing key yields 0, which keeps the captcha row hidden.
		authCodeType = iniFile.ReadInt("LoginAuthCode", "authcode", 0);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBrokersName = (TextView) findViewById(R.id.tv_qs);
		ivBrokerIcon = (ImageView) findViewById(R.id.iv_qsicon);
		etAccount = (EditText) findViewById(R.id.et_user);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		if (clientId == 9) {
			etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			etPwd.setTypeface(Typeface.DEFAULT);
		}
		tvAccType = (TextView) findViewById(R.id.tv_type);
		btnLogin = (Button) findViewById(R.id.btn_login_trade);
		loginqq_on = (LinearLayout) findViewById(R.id.layout_loginqq_on);
		tv_loginminute = (TextView) findViewById(R.id.tv_loginqq_minute);

		iv_user = (ImageView) findViewById(R.id.iv_user);

		et_authCode = (EditText) findViewById(R.id.et_authCode);
		iv_authCode = (ImageView) findViewById(R.id.iv_authCode);
		rl_login_authCode = (RelativeLayout) findViewById(R.id.rl_login_authcode);
		tv_clear = (TextView) findViewById(R.id.tv_clear);

		sharedPrefs = SPUtils.getInstance(this);
		// Restores the number of saved history slots; removeSavedAccount scans up to this index
		// and saveNewAccount writes the next one.
		app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");//保存的历史账户数

		bt_check = (Button) findViewById(R.id.bt_check);
		// The watcher only toggles the clear button; it does not touch extra_zhjg.
		etAccount.addTextChangedListener(accTextWatcher);
	}

	@Override
	protected void setContentLayout(Bundle savedInstanceState) {
		// With the SMS switch on and no stored phone, verification opens first with request code
		// 1; onActivityResult finishes this screen if that is cancelled. The layout is still set
		// below, so views exist either way.
		if (iniFile.ReadInt("SmsSwitch", "switch", 0) == 1) {
			if (TextUtils.isEmpty(super.app.spUtils.getString("phone"))) {
				Intent intent = new Intent(this, AuthCodeActivity.class);
				intent.putExtra("from_which_page", 9);
				startActivityForResult(intent, 1);
			}
		}

		this.setContentView(R.layout.ql_activity_login_qq);
		// initView and the later init steps read app, so this method has to run before them.
		app = QlMobileApp.getInstance();
	}

	@Override
	protected void initListener() {
		tvBack.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		loginqq_on.setOnClickListener(this);
		iv_user.setOnClickListener(this);

		iv_authCode.setOnClickListener(this);
		// restoreBrokerFromCache sets this same listener again; a second set just replaces it.
		findViewById(R.id.iv_accType).setOnClickListener(this);
		bt_check.setOnClickListener(this);
		tv_clear.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// When a cached broker exists, restoreBrokerFromCache calls applyBroker, which already
		// runs loadLoginConfig. The second run below is harmless because loadLoginConfig clears
		// both SparseArrays before refilling them.
		restoreBrokerFromCache();
		loadLoginConfig();
		tvTitle.setText(R.string.ql_option_trade_login);
		try {
			// Account source order: intent extra first; if that is empty, an empty field when
			// fromPage is 3, otherwise the last account saved as "account_qq".
			String extras = getIntent().getStringExtra("account_qq_zjzh");
			if (TextUtils.isEmpty(extras)) {
				if (fromPage == 3) {
					extras = "";
				} else {
					extras = app.spUtils.getString("account_qq");
				}
			}
			extra_zhjg = extras;
			etAccount.setText(StringUtils.maskSensitive(extras));
			// Puts the cursor after the last character of the masked text.
			etAccount.setSelection(etAccount.getText().toString().trim().length());
		} catch (Exception e) {
			L.e(e.getMessage());
		}

		// A saved minute count overrides app.ProgressTimeQQ and is written back to it, so the
		// app-wide value matches what is displayed.
		String time = app.spUtils.getString("ProgressTimeQQ_progress");
		if (!TextUtils.isEmpty(time)) {
			tv_loginminute.setText(time + "分钟");
			app.ProgressTimeQQ = time;
		} else {
			tv_loginminute.setText(app.ProgressTimeQQ + "分钟");
		}
		if (authCodeType == 1) {
			rl_login_authCode.setVisibility(View.VISIBLE);
			refreshAuthCode();
		} else {
			rl_login_authCode.setVisibility(View.GONE);
		}

		// Must follow restoreBrokerFromCache, because applyBroker rewrites "addr_trade_qq".
		listAddr = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
	}

	@Override
	protected void initParams() {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_login_trade) {//登录
			final String zhanghu = etAccount.getText().toString().trim();
			jymm = etPwd.getText().toString().trim();

			// Checks run in order: network, empty account, empty password, password format,
			// captcha, then phone permission; the first failure shows its message and stops.
			if (!NetUtils.isNetWorkConnected(ZhongXinJianTouLoginForQQActivity.this)) {
				showToast("请检查网络是否连接!");
			} else if (TextUtils.isEmpty(zhanghu)) {
				showToast("输入账户不能为空！");
			} else {
				// zhjg is derived from the typed text and extra_zhjg before the password checks,
				// so a masked display can still be submitted.
				zhjg = StringUtils.replaceIfMasked(zhanghu, extra_zhjg);
				if (TextUtils.isEmpty(jymm)) {
					showToast("输入密码不能为空！");
				} else if (!StringUtils.isValidPassword(jymm)) {
					showToast(getResources().getString(R.string.login_pwd_error));
				} else if (!createCheck()) {

				} else {
					// Without READ_PHONE_STATE only a tip dialog is shown and no login is sent
					// from here; login resumes in onRequestPermissionsResult for request code 122.
					if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
						L.i(logTag, "READ_PHONE_STATE Permission Denied");
						PermissionTipDialogUtils.getInstance().showPermissionTip(activity, null, true);
					} else {
						L.i(logTag, "READ_PHONE_STATE Permission 已授权");
						// These identifiers are stored on app and later copied into the
						// TradeLoginBean by sendTradeLogin.
						app.IMEI = NetUtils.getIMEI(context);
						app.IMSI = NetUtils.getIMSI(context);
						app.ICCID = NetUtils.getICCID(context);
						app.LINENUMBER = NetUtils.getLineNumber(context);
						loginWithAddresses(listAddr);
					}
				}
			}
		} else if (id == R.id.layout_loginqq_on) {//设置登录最长分钟数
			loginPopupWindow = new LoginPopupWindow(this, 0);
			loginPopupWindow.setAnimationStyle(R.style.PopupAnimation);
			if (loginPopupWindow.isShowing()) {
				loginPopupWindow.dismiss();
			} else {
				loginPopupWindow.showAtLocation(loginqq_on, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
				loginPopupWindow.isShowing();
				// The chosen minutes are saved under "ProgressTimeQQ_progress", which initData
				// reads on the next visit.
				loginPopupWindow.setCallback(new LoginPopupWindow.PopupWinBack() {
					@Override
					public void onInput(String progress) {
						tv_loginminute.setText(progress + "分钟");
						app.spUtils.putString("ProgressTimeQQ_progress", progress);
						app.ProgressTimeQQ = progress;
					}
				});
			}
		} else if (id == R.id.tv_back) {
			// Only callers with fromPage 2 or 9 receive an explicit RESULT_CANCELED.
			setCancelResult();
			finish();
		} else if (id == R.id.iv_user) {
			Intent intent = new Intent(this, AccountManageActivity.class);
			intent.putExtra("from_which_page_account", 13);
			// The account manager answers with result code 577, which onActivityResult handles.
			startActivityForResult(intent, 0);
		} else if (id == R.id.iv_authCode) {
			refreshAuthCode();
		} else if (id == R.id.iv_accType) {
			L.i(logTag, "点击选择账号类型" + his_Code.size());
			// The account-type picker opens only when the config lists more than one type; the
			// auth-type picker below follows the same rule.
			if (his_Code.size() <= 1)
				return;
			showAccountTypeDialog(his_Code);
		} else if (id == R.id.bt_check) {
			if (his_auth_Code.size() <= 1)
				return;
			showAuthTypeDialog(his_auth_Code);
		} else if (id == R.id.tv_clear) {
			etAccount.setText("");

		}
	}


	/**
	 * Acts only when the ini "login"/"qsdm" value is 0. A stored "brokers_code" of 0 means no
	 * broker, which leaves the prompt text. When no broker is set or app.isGpLogin is false, the
	 * account row opens the broker selection screen; a resulting BrokersEvent is applied in
	 * onEvent.
	 */
	public void restoreBrokerFromCache() {
		if (iniFile.ReadInt("login", "qsdm", -1) == 0) {
			if (app.spUtils.getInt("brokers_code") != 0) {
				app.mBrokersInfo = new BrokersInfo();
				app.mBrokersInfo.qsdm = app.spUtils.getInt("brokers_code");
				app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
				applyBroker(app.mBrokersInfo);
			} else {
				tvBrokersName.setText("请选择券商");
			}
			findViewById(R.id.iv_accType).setOnClickListener(this);
			if (app.mBrokersInfo == null || !app.isGpLogin) {
				findViewById(R.id.rl_account).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.rl_account) {
							startActivity(new Intent(activity, QLSelectBrokersActivity.class));
						}
					}
				});
			}
		}
	}
	/**
	 * 权限相关
	 **/

	private static final String[] PERMISSIONS = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_NETWORK_STATE
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps this window out of screenshots and recordings when the config forbids
		// them.
		if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

		// Registers the network listener that onDestroy removes.
		initDevices();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetworkChange.getInstance().removeListener(listener);
	}

	/**
	 * EventBus delivers this on the main thread because it touches views. A null broker is
	 * ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(BrokersEvent event) {
		BrokersInfo newBrokers = event.getBrokers();
		if (newBrokers == null) {
			return;
		}
		applyBroker(newBrokers);
		// listAddr is read only after applyBroker has rewritten "addr_trade_qq", so the new
		// broker's addresses are used.
		listAddr = filterFunctionIds(app.spUtils.getArray("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
		app.spUtils.putInt("brokers_code", newBrokers.qsdm);
		app.spUtils.putString("brokers_name", newBrokers.qsName);
	}


	/**
	 * Replies reach here through mainHandler, which loginWithAddresses and the senders install on
	 * app.mTradeqqNet; msg.what selects the group and arg1/arg2 the case.
	 */
	@Override
	public void onReceiveMessage(Message msg) {
		switch (msg.what) {
			case 100:
				int result = msg.arg1;
				// arg1 0 triggers the actual login request, with the password and safe code read
				// again from the fields at this moment.
				if (result == 0) {
					jymm = etPwd.getText().toString().trim();
					dlmm = et_authCode.getText().toString().trim();
					loginWithQueriedIp(zhjg, jymm, accountType);
				} else if (result == 1) {
					dismissProgressDialog();
					// When the Confirmation text contains "0x3024", the account request is sent
					// again with the same credentials instead of finishing; otherwise login
					// completes.
					if (!TextUtils.isEmpty(app.qqAccountInfo.mBasicInfo.Confirmation) && app.qqAccountInfo.mBasicInfo.Confirmation.contains("0x3024")) {
						if (app != null) {
							TradeQqNet qqTradeNet = app.mTradeqqNet;
							if (qqTradeNet != null) {
								qqTradeNet.sendAccountRequest(zhjg, jymm);
							}
						}
					} else {
						onLoginSuccess();
					}
				} else if (result == 25) {//认证口令修改结果
					showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
					app.qqAccountInfo.mBasicInfo.CommandPassWord = dlmm;
					app.isTradeLogin = true;
					navigateAfterLogin();
					saveLoginTime();
					finish();
				} else if (msg.arg2 == 18 && result == 2) {
					Object retObj = msg.obj;
					if (retObj instanceof MDBFNew) {
						MDBFNew mdbf = (MDBFNew) retObj;
						showConfirmationContent(mdbf);
					}
				}
				break;
			// arg1 1 shows the dialog that offers another server; any other value shows the string
			// payload. The captcha is renewed so a retry needs a fresh code.
			case 106:
				dismissProgressDialog();
				if (msg.arg1 == 1) {
					showErrorDialog("连接交易服务器失败!");
				} else {
					Object retObj = msg.obj;
					if (retObj instanceof String) {
						String errMsg = (String) retObj;
						showToast(errMsg);
					}
				}
				refreshAuthCode();
				break;
			// suppressErrorTip silences the toast and dialog but not the captcha refresh or the
			// success check at the end.
			case 102:
				Object retObj = msg.obj;
				if (retObj instanceof String && !suppressErrorTip) {
					String errMsg = (String) retObj;
					// When the ini broker code is 34 and the account is machine-bound, safeType
					// becomes 1 and login is retried at once. The progress dialog stays up and the
					// early return skips the captcha refresh.
					if (iniFile.ReadInt("login", "qsdm", 0) == 34 && errMsg.contains("您的账户已做过机器绑定")) {
						L.e("您的账户已做过机器绑定");
						safeType = 1;
						loginWithQueriedIp(zhjg, jymm, accountType);
						return;
					} else {
						dismissProgressDialog();
					}
					// The connection-failure text returns early, so the captcha is not refreshed
					// in this case.
					if (errMsg.contains("连接交易服务器失败")) {
						showErrorDialog("连接交易服务器失败!");
						return;
					} else if (errorDialog == null || !errorDialog.isShowing()) {
						showToast((String) msg.obj);
					}
				}
				refreshAuthCode();
				// arg2 48 with arg1 36 completes login even though it arrives as an error message.
				if (msg.arg2 == 48 && msg.arg1 == 36) {
					onLoginSuccess();
				}
				break;
			case 204:
				dismissProgressDialog();
				// With a network present the failure is blamed on the server and a server switch
				// is offered; without one, a plain toast is shown.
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
	 * Counts matches of destStr in srcStr. The -2 sentinel makes the first search start at index
	 * 0, and each later search starts one past the previous match. For example, "a|b|c" with "|"
	 * finds 1 and 3, then -1, giving 2.
	 */
	private int countOccurrences(String srcStr, String destStr) {
		int counter = 0;
		int startIndex = -2;
		while (startIndex != -1) {
			if (startIndex == -2) {
				startIndex = -1;
			}
			startIndex = srcStr.indexOf(destStr, startIndex + 1);
			if (startIndex != -1) {
				counter++;
			}
		}
		return counter;
	}

	/**
	 * 展示确认书内容
	 */
	private void showConfirmationContent(MDBFNew mdbf) {
		// Joins the string field 559 of every record with newline separators. No text skips
		// straight to the risk dialog; accepting sends mutual value "1" and then shows the risk
		// dialog, while cancelling only shows a toast.
		int recordCount = mdbf.getRecordCount();
		StringBuilder contentBuilder = new StringBuilder();
		for (int i = 0; i < recordCount; i++) {
			mdbf.seek(i);
			String confirmationText = mdbf.getString(559);
			mdbf.getInt(1820);
			contentBuilder.append(confirmationText).append("\n");
		}
		if (TextUtils.isEmpty(contentBuilder.toString())) {
			showRiskDialog();
		} else {
			MultipleContentDialogFragment fragment = MultipleContentDialogFragment.newInstance(
					"确认书", contentBuilder.toString(), new IClickCallBack() {
						@Override
						public void onClickCancel() {
							Toast.makeText(activity, "用户取消登录", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onClickOk() {
							sendMutualConfirm("1");
							showRiskDialog();
						}
					});
			fragment.show(getSupportFragmentManager(), "");
		}
	}

	/**
	 * 告知用户已经选择
	 */

	private void sendMutualConfirm(String mutualValue) {
		// Built from the account data already filled in by the login reply, so this must run after
		// a successful reply.
		SdxInfo sdxInfo = new SdxInfo();
		sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
		sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
		sdxInfo.mutualValue = mutualValue;
		if (app != null) {
			TradeQqNet qqTradeNet = app.mTradeqqNet;
			if (qqTradeNet != null) {
				qqTradeNet.setHandler(mainHandler);
				app.mTradeqqNet.sendSdxQuery4(sdxInfo);
			}
		}
	}

	/**
	 * 告知用户具体风险内容
	 */

	private void showRiskDialog() {
		// A non-empty RiskInfo is shown with buttons described by MutualInfo. Only a button whose
		// value is "2" completes login; any other button just closes the dialog. Empty RiskInfo
		// completes login directly.
		AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
		String riskContent = basicInfo.RiskInfo;
		String buttonTypes = basicInfo.MutualInfo;
		if (!TextUtils.isEmpty(riskContent)) {
			Bundle bundle = new Bundle();
			bundle.putString("dialog_content", riskContent);
			bundle.putString("dialog_button", buttonTypes);
			SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
			dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
				@Override
				public void onButtonClick(SDXFragmentDialog.MutualInfoItem type) {
					dialog.dismiss();
					if ("2".equals(type.value)) {
						onLoginSuccess();
					}
				}
			});
			dialog.show(getSupportFragmentManager(), "");
		} else {
			onLoginSuccess();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Whether permission is granted or not, login proceeds; a refusal sends fixed placeholder
		// identifiers instead of device values.
		if (requestCode == 122) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				app.IMEI = NetUtils.getIMEI(context);
				app.IMSI = NetUtils.getIMSI(context);
				app.ICCID = NetUtils.getICCID(context);
				app.LINENUMBER = NetUtils.getLineNumber(context);
			} else {
				app.IMEI = "NoPermissionGetIMEI";
				app.IMSI = "NoPermissionGetIMSI";
				app.ICCID = "";
				app.LINENUMBER = "";
			}
			loginWithAddresses(listAddr);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the SMS verification opened in setContentLayout; cancelling it closes this
		// screen.
		if (requestCode == 1 && resultCode == RESULT_CANCELED) {
			finish();
		} else if (resultCode == 577) {
			// As in initData, the unmasked account is kept aside and only its masked form is
			// displayed.
			extra_zhjg = data.getStringExtra("account_qq_zjzh");
			etAccount.setText(StringUtils.maskSensitive(data.getStringExtra("account_qq_zjzh")));
			etAccount.setSelection(etAccount.getText().toString().trim().length());
		}
	}

	/**
	 * The reply arrives in onReceiveMessage as what 100 with arg1 25. The mainHandler is set again
	 * so that the reply comes to this activity.
	 */
	private void changePassword(String oldpwd, String newpwd, int PwdType) {
		ModfiyPwdBean info = new ModfiyPwdBean();
		info.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
		info.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
		info.pwd = oldpwd;
		info.newPwd = newpwd;
		info.pwdType = PwdType;
		if (app != null) {
			TradeQqNet qqTradeNet = app.mTradeqqNet;
			if (qqTradeNet != null) {
				qqTradeNet.setHandler(mainHandler);
				app.mTradeqqNet.sendModifyPassword(info);
			}
		}
	}

	//显示错误提示对话框

	private void showErrorDialog(String errorMsg) {
		// Suppressed while the server chooser is open. Any dialog already showing is closed first,
		// so at most one is shown; OK opens the server chooser.
		if (isAddrSetting) {
			return;
		}

		try {
			if (errorDialog != null && errorDialog.isShowing()) {
				errorDialog.cancel();
				errorDialog.dismiss();
				errorDialog = null;
			}
			errorDialog = new DialogUtils(this, "提示", errorMsg, null, true);
			errorDialog.setonClick(new IClickCallBack() {
				@Override
				public void onClickCancel() {
					errorDialog.dismiss();
				}

				@Override
				public void onClickOk() {
					showTradeAddressDialog();
					errorDialog.dismiss();
				}
			});
			errorDialog.show();
		} catch (Exception mE) {
			L.e(logTag + "--->DialogShow:" + mE.toString());
		}
	}

	/**
	 * Returns true without looking at the field when safeType is nonzero or authCodeType is not 1.
	 * Otherwise an empty field or a value not exactly equal to authCode fails, and a mismatch
	 * draws a new code. For example, safeType 0, authCodeType 1, code "A7k2" and input "a7k2"
	 * fails.
	 */
	private boolean createCheck() {
		if (safeType != 0) {
			return true;
		}
		String input = et_authCode.getText().toString().trim();
		if (authCodeType == 1) {
			if (input.length() < 1) {
				showToast("请输入验证码!");
				return false;
			} else {
				if (!authCode.equals(input)) {
					showToast("验证码不正确!");
					refreshAuthCode();
					return false;
				}
			}
		}
		return true;
	}

	private void refreshAuthCode() {
		// Makes a new 4-character code, draws it as the image, and clears any typed text so an old
		// entry cannot match the new code.
		authCode = authCodeMaker.genAuthCode(4);
		iv_authCode.setBackgroundDrawable(authCodeMaker.createAuthCode(authCode));
		authCodeMaker.createAuthCode(authCode).getBitmap().recycle();
		et_authCode.setText("");
	}


	private void onLoginSuccess() {
		// Copies the credentials and modes used for this login into the shared account info that
		// later screens read.
		AccountInfo.BasicInfo info = app.qqAccountInfo.mBasicInfo;
		info.safeType = safeType;
		info.accountType = accountType;
		info.PassWord = jymm;
		info.CommandPassWord = dlmm;
		// With loginType "1", the command password must be changed first; finishing then happens
		// on reply 25 instead of here.
		if ("1".equals(info.loginType)) { // 修改口令
			showChangePwdDialog();
		} else {
			app.isTradeLogin = true;
			navigateAfterLogin();
			saveLoginTime();
			finish();
		}
	}

	private void saveLoginTime() {
		// Stored as "yyyy-MM-dd HH:mm:ss" local time under "login_time_qq".
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String time = df.format(date);
		L.e("当前时间：" + time);
		app.spUtils.putString("login_time_qq", "" + time);
	}

	/**
	 * 选择模块
	 */
	private void navigateAfterLogin() {
		//保存登陆的账号
		app.spUtils.putString("account_qq", zhjg);
		// Moves this account to the newest history slot before navigating.
		removeSavedAccount();
		// fromPage 2 and 9 return RESULT_OK, 12 returns 986 and 15 returns 985. For 19 and 10,
		// this screen's own intent, extras included, is redirected to the next screen. Other
		// values, including -1, only save state; the caller then finishes.
		if (fromPage == 2) {
			setResult(RESULT_OK);
		} else if (fromPage == 3) {
			finish();
		} else if (fromPage == 7) {
			startActivity(new Intent(this, OptionsQueryManageActivity.class)
					.putExtra("query_type", "opt_期权历史成交"));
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
	 * Other callers get whatever result was set before, or none.
	 */
	private void setCancelResult() {
		if (fromPage == 2) {
			setResult(RESULT_CANCELED);
		} else if (fromPage == 9) {
			setResult(RESULT_CANCELED);
		}
	}

	/**
	 * 修改口令对话框
	 */
	private void showChangePwdDialog() {
		// Validation and sending happen in modfiyPwd when the dialog reports a choice.
		final View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
		MultifunctionDialog multifunctionDialog = new MultifunctionDialog(this);
		multifunctionDialog.setMessageTitle("修改口令");
		multifunctionDialog.showCustomView(view, new MultifunctionDialog.IOnClickListener() {
			@Override
			public void onChoice(String string, int index) {
				modfiyPwd(view);
			}
		});
		multifunctionDialog.show();
	}

	/**
	 * Fields are checked in order old, new, confirm, then new equals confirm, and each failure
	 * toasts and returns. Password type 4 is sent with the new value kept in dlmm for reply 25.
	 */
	public void modfiyPwd(View view) {
		EditText etOldPwd = (EditText) view.findViewById(R.id.et_pwd);
		EditText etNewPwd = (EditText) view.findViewById(R.id.et_newPwd);
		EditText etConfirmPwd = view.findViewById(R.id.et_confirmPwd);
		String oldPwd = etOldPwd.getText().toString().trim();
		if (TextUtils.isEmpty(oldPwd)) {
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
		dlmm = newPwd;

		changePassword(oldPwd, newPwd, 4);
	}

	/**
	 * 选择登录地址对话框
	 */
	private void showTradeAddressDialog() {
		// Does nothing when no server list is saved. Each label is taken from its entry by
		// STD.getValue with index 2 and separator '|'. The entry equal to the current connection
		// address is marked and preselected, with index 0 as the default.
		List<String> list = app.spUtils.getArray("addr_trade_qq");
		String selectAddr = app.mConnectAddress.qqAddress;
		if (list == null || list.size() < 1) {
			return;
		}
		List<String> addList = new ArrayList<>();
		int index_select = 0;
		for (int index = 0; index < list.size(); index++) {
			String sHost = STD.getValue(list.get(index), 2, '|');
			if (TextUtils.equals(list.get(index), selectAddr)) {
				index_select = index;
				sHost = sHost + " (当前连接服务器)";
			}
			addList.add(sHost);
		}
		// While true, showErrorDialog is suppressed so no error dialog stacks over the chooser; it
		// is cleared on selection and in loginWithAddresses.
		isAddrSetting = true;
		SingleChoiceDialog dialog = new SingleChoiceDialog(this);
		dialog.setTitle("选择交易服务器");
		dialog.setData(addList, index_select, new SingleChoiceDialog.IOnClickListener() {
			@Override
			public void onSelected(String choice, int index) {
				List<String> addresses = new ArrayList<>();
				addresses.add(list.get(index));
				L.i("address==选择==>" + addresses.get(0));
				// Retries login against the chosen server alone.
				loginWithAddresses(addresses);
				isAddrSetting = false;
			}
		});
		dialog.show();
	}

	/**
	 * 网络通知
	 **/
	MyDevices devices = null;

	/**
	 * MyDevices is also used by sendTradeLogin to build the device-info field; it stays null until
	 * this runs.
	 */
	private void initDevices() {
		devices = MyDevices.getInstance(this);
		devices.uploadPhoneNumber();
		NetworkChange.getInstance().addListener(listener);
	}

	/**
	 * Every branch only logs; network changes do not alter the login state.
	 */
	OnNetWorkChange listener = new OnNetWorkChange() {
		@Override
		public void onNetWorkChanged(int NETWORK_WIFI, int NETWORK_MOBILE, int NETWORK_NONE, int networkState,
									 int byNetworkWhich) {
			if (byNetworkWhich == NETWORK_NONE) {// 没有网络
				L.i("没有网络" + byNetworkWhich);

			}
			if (byNetworkWhich == NETWORK_MOBILE) {// 移动
				L.i("移动" + byNetworkWhich);

			}
			if (byNetworkWhich == NETWORK_WIFI) {
				L.i("移动" + byNetworkWhich);
				if (networkState == NETWORK_MOBILE) {// 移动
					L.i("移动" + byNetworkWhich);
				}
			}
		}
	};


	@Override
	protected void onPause() {
		super.onPause();
		// Paired with register in onResume, so the receiver is active only while the screen is in
		// the foreground.
		NetworkChange.getInstance().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NetworkChange.getInstance().register(this);
	}


	/**
	 * Builds the connection from addrList; a null net means no usable address, so the progress
	 * dialog is closed and the method returns. The handler is set before any connect call so that
	 * replies reach onReceiveMessage. The login itself is sent later, when reply 100 arrives with
	 * arg1 0.
	 */
	private void loginWithAddresses(List<String> addrList) {
		isAddrSetting = false;
		showProgressDialog("登录中，请稍侯...");
		app.initQqTradeNet(addrList);
		if (app.mTradeqqNet == null) {
			Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
			dismissProgressDialog();
			return;
		}
		app.mTradeqqNet.setHandler(mainHandler);
		L.i(logTag, "是否断开连接：" + app.mTradeqqNet.isConnected());
		if (!app.mTradeqqNet.isConnected()) {
			app.mTradeqqNet.startKeepAlive();
		} else {
			app.mTradeqqNet.startConnection("20090514.01");
		}
	}

	/**
	 * 软件加载交易本地文件
	 **/
	private void loadLoginConfig() {

		// Loaded lazily here; applyBroker reloads it after resetting the configuration file.
		if (tradeCfgFile == null) {
			tradeCfgFile = app.getTradeCfg();
		}
		// Both values are '|'-separated lists of ','-separated fields; a missing key gives "".
		String accTypeList = tradeCfgFile.ReadString("login", "账号类型", "");
		String authTypeList = tradeCfgFile.ReadString("login", "安全方式", "");
		app.fileVersion = tradeCfgFile.ReadString("base", "ver", "");

		L.i(logTag, "账号类型:" + accTypeList);
		L.i(logTag, "安全方式:" + authTypeList);

		String[] accTypes = accTypeList.split("\\|");
		// Hides the account-type picker when there are not at least two entries.
		if (accTypes.length <= 1) {
			findViewById(R.id.iv_accType).setVisibility(View.GONE);
		}

		// Clearing first keeps repeated calls, from initData and applyBroker, from piling up
		// entries.
		his_auth_Code.clear();
		his_Code.clear();
		if (accTypes.length > 0) {
			for (int i = 0; i < accTypes.length; i++) {
				KeyValue item = new KeyValue();
				// Account types take their label from field 1 and their code from field 2; for
				// example, an entry with 7 in field 2 selects the customer-number label below.
				item.label = STD.getValue(accTypes[i], 1, ',');
				item.code = STD.getValueInt(accTypes[i], 2, ',');
				STD.getValueInt(accTypes[i], 3, ',');
				his_Code.put(i, item);
			}
		}
		// A previously chosen type wins; otherwise the first config entry's code is used.
		int accountType = app.spUtils.getInt("account_type_qq", -1);
		if (accountType == -1) {
			accountType = his_Code.get(0).code;
		}
		if (accountType == 7) {
			tvAccType.setText("账户类型(客户号)");
		} else {
			tvAccType.setText("账户类型(资金账号)");
		}
		this.accountType = accountType;
		String[] authTypes = authTypeList.split("\\|");
		if (accTypes.length > 0) {
			for (int i = 0; i < authTypes.length; i++) {
				KeyValue item = new KeyValue();
				item.label = STD.getValue(authTypes[i], 1, ',');
				// Auth types take their code from field 3, not field 2 as account types do.
				item.code = STD.getValueInt(authTypes[i], 3, ',');
				STD.getValueInt(authTypes[i], 2, ',');
				his_auth_Code.put(i, item);
			}
		}
		updateAuthCodeMode();
	}

	/**
	 * Does nothing when no auth types are configured, leaving safeType unchanged. The saved
	 * "auth_code_qq" value is used if present, otherwise the first entry's code. Code 0 shows the
	 * captcha image with numeric input; other codes hide it and use a numeric password field. The
	 * chosen value is written to the safeType field only at the end.
	 */
	private void updateAuthCodeMode() {
		if (his_auth_Code.size() > 0) {
			int safeType = app.spUtils.getInt("auth_code_qq", -1);
			if (safeType == -1) {
				safeType = his_auth_Code.get(0).code;//默认登录类型
			}
			// With one type, the button is hidden only for captcha mode; in code mode it stays
			// visible showing that single label.
			if (his_auth_Code.size() == 1) {//只存在一种登录类型
				if (his_auth_Code.get(0).code == 0) {
					et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER);
					bt_check.setVisibility(View.GONE);
					iv_authCode.setVisibility(View.VISIBLE);
					et_authCode.setHint("请输入验证码");
				} else {
					iv_authCode.setVisibility(View.GONE);
					bt_check.setVisibility(View.VISIBLE);
					et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					et_authCode.setHint("请口令验证码");
					et_authCode.setText("");
					bt_check.setText(his_auth_Code.get(0).label);
				}
			} else {//存在多种登录类型
				for (int i = 0; i < his_auth_Code.size(); i++) {
					if (his_auth_Code.get(i).code == safeType) {
						bt_check.setText(his_auth_Code.get(i).label);
						break;
					}
				}
				if (safeType == 0) {
					et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER);
					iv_authCode.setVisibility(View.VISIBLE);
					bt_check.setVisibility(View.VISIBLE);
					et_authCode.setHint("请输入验证码");
				} else {
					iv_authCode.setVisibility(View.GONE);
					bt_check.setVisibility(View.VISIBLE);
					et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					et_authCode.setHint("请输入口令验证码");
					et_authCode.setText("");
				}
			}
			this.safeType = safeType;
		}
	}

	/****
	 * 弹出安全登录方式列表
	 ***/
	private SparseArray<KeyValue> his_auth_Code = new SparseArray<>();
	/**
	 * Keys are positions 0 to n-1 as filled in loadLoginConfig, so get(i) by position and the
	 * dialog index both map to the same entry.
	 */
	private SparseArray<KeyValue> his_Code = new SparseArray<>();

	/**
	 * Preselects the entry whose code equals safeType, using the last match and 0 if none matches.
	 * A choice is saved to "auth_code_qq", so updateAuthCodeMode restores it next time. Choosing
	 * captcha draws a fresh code; choosing a typed code clears the field.
	 */
	private void showAuthTypeDialog(SparseArray<KeyValue> dataAdapter) {
		String[] typeName = new String[dataAdapter.size()];
		int selectItem = 0;
		for (int i = 0; i < dataAdapter.size(); i++) {
			if (dataAdapter.get(i).code == safeType) {
				selectItem = i;
			}
			typeName[i] = dataAdapter.get(i).label;
		}
		final SparseArray<KeyValue> items = dataAdapter;

		MultifunctionDialog multifunctionDialog = new MultifunctionDialog(this);
		multifunctionDialog.showChoiceWithSelection(typeName, selectItem, new MultifunctionDialog.IOnClickListener() {
			@Override
			public void onChoice(String str, int index) {
				app.spUtils.putInt("auth_code_qq", items.get(index).code);
				safeType = (items.get(index).code);
				if (items.get(index).code == 0) {
					iv_authCode.setVisibility(View.VISIBLE);
					et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER);
					et_authCode.setHint("请输入验证码");
					refreshAuthCode();//刷新验证码
				} else {//口令
					iv_authCode.setVisibility(View.GONE);
					et_authCode.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					et_authCode.setHint("请输入口令验证码");
					et_authCode.setText("");
				}
				bt_check.setText(str);
			}
		});
		multifunctionDialog.show();
	}


	/****
	 * 弹出账户类型列表
	 ***/
	private void showAccountTypeDialog(SparseArray<KeyValue> dataAdapter) {
		// Mirrors showAuthTypeDialog for accountType: the choice is saved to "account_type_qq",
		// and code 7 switches the label to customer number.
		String[] typeName = new String[dataAdapter.size()];
		int selectItem = 0;
		for (int i = 0; i < dataAdapter.size(); i++) {
			if (dataAdapter.get(i).code == accountType) {
				selectItem = i;
			}
			typeName[i] = dataAdapter.get(i).label;
		}
		final SparseArray<KeyValue> items = dataAdapter;

		MultifunctionDialog multifunctionDialog = new MultifunctionDialog(this);
		multifunctionDialog.showChoiceWithSelection(typeName, selectItem, new MultifunctionDialog.IOnClickListener() {
			@Override
			public void onChoice(String str, int index) {
				app.spUtils.putInt("account_type_qq", items.get(index).code);
				accountType = (items.get(index).code);
				if (items.get(index).code == 7) {
					tvAccType.setText("账户类型(客户号)");
				} else {
					tvAccType.setText("账户类型(资金账号)");
				}
			}
		});
		multifunctionDialog.show();
	}

	/**
	 * 询问外网地址
	 ***/
	public void loginWithQueriedIp(final String user_name, final String user_pass, final int acc_type) {
		// Both outcomes send the login: a failed lookup falls back to the device's local IP
		// address.
		QueryIPUtil.getRealIp(new QueryIPUtil.IpCallback() {
			@Override
			public void doFailure() {
				sendTradeLogin(user_name, user_pass, acc_type, NetUtils.getLocalIpAddress());
			}

			@Override
			public void doSuccess(String ip) {
				sendTradeLogin(user_name, user_pass, acc_type, ip);
			}
		});
	}

	/**
	 * Collects the account, password, device identifiers, IP, versions and safe mode into one
	 * TradeLoginBean and hands it to app.mTradeqqNet.
	 */
	private void sendTradeLogin(String user_name, String user_pass, int acc_type, String ip) {
		L.i(logTag, "IMEI:" + app.IMEI);
		TradeLoginBean info = new TradeLoginBean();
		info.type = acc_type;
		info.att = 6;
		info.market = 0;
		info.account = user_name;
		info.tradePwd = user_pass;
		info.phone = app.spUtils.getString("phone");
		if (devices != null) {
			MyDevices.setRmpn(info.phone);
			MyDevices.setConfigFlag("0");
			info.app_sys_info = devices.buildDeviceInfo();
		}
		info.tfi_1_pid = String.valueOf(android.os.Process.myPid());
		info.tfi_1_thread_id = String.valueOf(android.os.Process.myTid());
		info.ip = ip;
		info.mac = NetUtils.getLocalMacAddress(this);
		info.imei = app.IMEI;
		info.imsi = app.IMSI;
		info.iccid = app.ICCID;
		info.lineNumber = app.LINENUMBER;
		info.version = app.ql_version;
		info.code_yyb = app.yybCode;
		info.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
		// Only safe type 4 sends the typed code; every other type sends an empty safePwd.
		if (safeType == 4) {
			info.safeType = safeType;
			info.safePwd = et_authCode.getText().toString().trim();
		} else {
			info.safeType = safeType;
			info.safePwd = "";
		}
		info.fileVersion = app.fileVersion;//配置文件版本号
		if (app != null) {
			TradeQqNet qqTradeNet = app.mTradeqqNet;
			if (qqTradeNet != null) {
				qqTradeNet.setHandler(mainHandler);
				app.mTradeqqNet.login(info);
			}
		}
		app.spUtils.putString("qqlogin_info", new Gson().toJson(info));
	}

	/**
	 * 选择券商应用配置
	 **/
	private void applyBroker(BrokersInfo info) {
		// Looks up the icon by the mipmap name "appicon_" plus the broker code; a lookup result of
		// 0 falls back to login_icon.
		tvBrokersName.setText(info.qsName);
		app.mBrokersInfo = info;
		String logoName = "appicon_" + info.qsdm;
		int imgId = getResources().getIdentifier(
				logoName, "mipmap", activity.getPackageName());
		L.i(logTag, "imgId:" + imgId);
		ivBrokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
		Set<String> addSet = new HashSet<>();
		String serverAddrList = app.spUtils.getString("addr_list");
		if (!TextUtils.isEmpty(serverAddrList)) {
			L.i(logTag, "serverAddrList=" + serverAddrList);
			// The count of '|' bounds how many keys addr1, addr2 and so on are tried, and the
			// first empty value stops the loop. For example, three '|' characters try addr1 to
			// addr3.
			int spCount = countOccurrences(serverAddrList, "|");
			for (int i = 1; i <= spCount; i++) {
				String addr = STD.getPara(serverAddrList, "addr" + i, '=', ',');
				if (TextUtils.isEmpty(addr)) {
					break;
				}
				// Keeps entries that mention the broker name and do not contain "股票", storing only
				// the part before the first '|'.
				if (addr.contains(info.qsName) && !addr.contains("股票")) {
					L.i(logTag, "serveraddr:" + addr);
					String valuePart = addr.split("\\|")[0];
					addSet.add(valuePart);
				}
			}
		}

		// 读取本地文件
		MIniFile iniFile = new MIniFile();
		iniFile.setData(iniFile.getFromAssets(activity, "brokers.cfg"));
		String addrList = iniFile.ReadString("addr_list", "add", "");
		L.i(logTag, "addrList=" + addrList);
		int spCount = countOccurrences(addrList, "|");
		for (int i = 1; i <= spCount; i++) {
			String addr = STD.getPara(addrList, "addr" + i, '=', ',');
			if (TextUtils.isEmpty(addr)) {
				break;
			}
			if (addr.contains(info.qsName) && !addr.contains("股票")) {
				L.i(logTag, "localaddr:" + addr);
				String valuePart = addr.split("\\|")[0];
				addSet.add(valuePart);
			}
		}
		// Addresses from both sources are merged without duplicates; HashSet does not keep their
		// order.
		List<String> tempList = new ArrayList<String>();
		tempList.addAll(addSet);
		for (String temp : tempList) {
			L.i(logTag, "Final addr--->" + temp);
		}
		app.spUtils.putArray(tempList, "addr_trade_qq");
		// The config is reset and reloaded so account and auth types match the new broker.
		app.resetConfigurationFile();
		tradeCfgFile = app.getTradeCfg();
		loadLoginConfig();
	}

	/**
	 * One config choice: a display label and the code stored in preferences and sent with the
	 * login.
	 */
	private class KeyValue {
		public String label = "";
		public int code;
	}

	//删除保存的历史账户
	private void removeSavedAccount() {
		// Scans slots QQ_Account0 to QQ_Account{COUNTQQ} and clears only the first one holding
		// this account. saveNewAccount then writes it to the next slot. For example, with COUNTQQ
		// 2 and the account in slot 1, slot 1 is cleared, slot 3 is written and 3 is saved as the
		// count.
		for (int k = 0; k < app.COUNTQQ + 1; k++) {
			if (AccountTool.getUser(gson, sharedPrefs, "QQ_Account" + k) != null) {
				if (TextUtils.equals(AccountTool.getUser(gson, sharedPrefs, "QQ_Account" + k).accName, zhjg)) {
					AccountTool.clearUser(sharedPrefs, "QQ_Account" + k);
					break;
				}
			}
		}
		//缓存账户
		saveNewAccount();
		app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
	}


	/**
	 * Saves the account with an empty password, plus each shareholder account from the login
	 * reply's gdzhList, under the slot after incrementing COUNTQQ.
	 */
	private void saveNewAccount() {
		String account = zhjg;
		String password = "";
		app.COUNTQQ++;
		Account a = new Account();
		a.accName = account;
		a.accPwd = password;
		List<AccountInfo.StockHolderInfo> list = app.qqAccountInfo.gdzhList;
		for (AccountInfo.StockHolderInfo info : list) {
			String gdzh = info.gdzh;
			Shares shares = new Shares();
			shares.shaName = gdzh;
			a.lst.add(shares);
		}
		AccountTool.saveUser(a, gson, sharedPrefs, "QQ_Account" + app.COUNTQQ);
	}

	/**
	 * True while the server chooser is open; see showTradeAddressDialog.
	 */
	private boolean isAddrSetting;
	private DialogUtils errorDialog;

	TextWatcher accTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Shows the clear button only while the account field has text.
			if (s.length() > 0) {
				tv_clear.setVisibility(View.VISIBLE);
			} else {
				tv_clear.setVisibility(View.GONE);
			}
		}
	};

}
