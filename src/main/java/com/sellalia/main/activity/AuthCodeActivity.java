/*
 * Activates a phone number with an SMS code before trading goes on. initViews reads the broker
 * code, builds the image captcha and, for some brokers, a privacy checkbox. getVerCode checks the
 * phone, captcha and consent, starts a countdown, then opens the option connection (fromPage 9) or
 * the stock trade connection with messageHandler attached. Replies come back to messageHandler: a
 * connected reply triggers the SMS request, and others deliver the expected code, a code id or a
 * verification result. On success the phone is stored under "phone", RESULT_OK is set and the
 * activity finishes.
 */
package com.sellalia.main.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.seldato.skin.manager.base.SkinBaseFragmentActivity;
import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AuthCodeInfo;
import com.sellalia.common.bean.TipInfor;
import com.sellalia.common.net.MDBF;
import com.sellalia.login.LoginEvent;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.AtyModule;
import com.sellalia.utils.AuthCode;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.ObservableUtil;
import com.sellalia.utils.PageUtils;
import com.sellalia.utils.RegexUtils;
import com.sellalia.utils.RiskWarningDialogUtils;
import com.sellalia.utils.ScreenShotUtil;
import com.sellalia.utils.ToastUtils;
import com.sellalia.utils.rxjava.RxViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public final class AuthCodeActivity extends Activity {
    private QlMobileApp app;
    private String phone;
    /**
     * Read from the ini section "login" key "qsdm", defaulting to 0. It picks the server-side SMS
     * check (34, 52), silences connection-failure toasts (35) and shows the risk dialog (49).
     */
    private int brokerCode;
    /**
     * Stays 0 until getVerCode reads the intent extra, which defaults to 9. The value 9 selects
     * the option trade connection and any other value selects the stock one, so before a code is
     * requested every path uses the stock connection.
     */
    private int fromPage;
    private Button getCodeButton;
    private EditText phoneEdit;
    private EditText smsCodeEdit;
    private MIniFile iniFile;
    /**
     * Filled from a reply with arg1 253, field 21. It stays empty until then, and AuthSmsCode
     * treats empty as no code fetched yet for brokers other than 34 and 52.
     */
    private String expectedSmsCode = "";
    /**
     * Taken from a reply with arg1 70, field 22, and sent along with the typed code when the trade
     * server verifies it. It stays empty if that reply never arrives.
     */
    private String verCodeId = "";


    /**
     * Text of the captcha currently shown, four characters from genAuthCode(4). It is replaced on
     * every refresh and compared exactly in checkImageCode.
     */
    private String imageCode;
    private EditText authCodeEdit;
    private ImageView authCodeImage;
    private AuthCode authCodeGenerator = new AuthCode();

    private Context context;
    private View privacyCheckLayout;
    private CheckBox agreeCheckBox;
    private TextView privacyTextView;
    /**
     * Mirrors the checkbox state through its listener. checkPrivacyAgreed reads it only when the
     * broker uses the new privacy flow.
     */
    private boolean privacyChecked = false;


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so handleMessage may touch views and show toasts. Both trade connections
     * are pointed at this handler before every request.
     */
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            L.i("AuthCodeActivity", "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                // what 100 carries trade-connection replies, and arg1 selects the reply kind. Each
                // branch that consumes an MDBF payload returns, and a non-MDBF payload falls
                // through to break with no effect.
                case 100:
                    // The expected SMS code arrives here and is only stored. Checking happens
                    // later in AuthSmsCode when the user submits.
                    if (msg.arg1 == 253) {
                        Object obj = msg.obj;
                        if (obj instanceof MDBF) {
                            MDBF mdbf = (MDBF) obj;
                            expectedSmsCode = mdbf.getString(21);
                            L.e("AuthCodeActivity", "验证码: ***");
                            return;
                        }
                    }
                    int arg1 = msg.arg1;
                    // arg1 0 follows a connection setup, so the SMS request goes out now. It sends
                    // the current trimmed text of the phone field, not the phone field value, on
                    // the connection that matches fromPage.
                    if (arg1 == 0) {
                        if (fromPage == 9) {
                            if (app != null && app.mTradeqqNet != null) {
                                app.mTradeqqNet.setHandler(messageHandler);
                                app.mTradeqqNet.sendQuery72Typed(phoneEdit.getText().toString().trim(), brokerCode);
                            }
                        } else if (app != null && app.mTradegpNet != null) {
                            app.mTradegpNet.setHandler(messageHandler);
                            app.mTradegpNet.requestVerify(phoneEdit.getText().toString().trim(), brokerCode);
                        }
                    } else {
                        if (arg1 == 121) {
                            Object obj = msg.obj;
                            if (obj instanceof MDBF) {
                                L.i("121====" + ((MDBF) obj).getString(23));
                                return;
                            }
                        }

                        if (msg.arg1 == 122) {
                            Object obj = msg.obj;
                            if (obj instanceof MDBF) {
                                // Field 26 holds the server's verdict on the submitted code;
                                // handleVerifyResult maps it to success or a specific toast.
                                int verifyResult = ((MDBF) obj).getInt(26);
                                handleVerifyResult(verifyResult);
                                return;
                            }
                        }

                        if (msg.arg1 == 70) {
                            Object obj = msg.obj;
                            if (obj instanceof MDBF) {
                                MDBF mdbf = (MDBF) obj;
                                verCodeId = mdbf.getString(22);
                                L.i("verCodeID====" + verCodeId);
                                return;
                            }
                        }

                        if (msg.arg1 == 71) {
                            Object obj = msg.obj;
                            if (obj instanceof MDBF) {
                                int codeNum = ((MDBF) obj).getInt(23);
                                L.i("codeNum====" + codeNum);
                                // Only codeNum 1 counts as success. Any other value, for example
                                // 0, shows the expired-code toast and leaves the screen open.
                                if (1 == codeNum) {
                                    // Success order is store phone, set the result, bind the phone
                                    // on the trade connection, finish, then dispose the shared
                                    // countdown. handleVerifyResult and AuthSmsCode follow the
                                    // same order.
                                    app.spUtils.putString("phone", phone);
                                    setResult(RESULT_OK);
                                    bindTradeNetPhone();
                                    finish();
                                    ObservableUtil.timeCountDispose();
                                } else {
                                    Toast.makeText(AuthCodeActivity.this, "验证码失效", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                    break;
                case 102:
                    String str = String.valueOf(msg.obj);
                    // what 102 carries error text. It is suppressed only when both hold: broker 35
                    // and text containing "连接失败". So broker 35 with "连接失败" shows nothing, while
                    // broker 34 with the same text shows a toast.
                    if (!(str.contains("连接失败") && brokerCode == 35)) {
                        Toast.makeText(AuthCodeActivity.this, str, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Checks run in order: captcha, empty SMS field, privacy consent. checkImageCode returns true
     * on failure, so the captcha toast wins when several inputs are bad. An empty typed code never
     * reaches the comparison below, so an empty expectedSmsCode cannot match.
     */
    public void AuthSmsCode(View view) {
        String authCodeString = smsCodeEdit.getText().toString().trim();
        if (checkImageCode()) return;
        if (TextUtils.isEmpty(authCodeString)) {
            Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!checkPrivacyAgreed()) {
            return;
        }
        if (getResources().getString(R.string.ql_phone).equals(phone)
                && "123456".equals(authCodeString)) {
            activatePhone();
            return;
        }

        if (TextUtils.equals(authCodeString, expectedSmsCode)) {
            app.spUtils.putString("phone", phone);
            Toast.makeText(this, "手机号码已激活", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            bindTradeNetPhone();
            finish();
            ObservableUtil.timeCountDispose();
        } else {
            // these brokers verify the SMS code on the trade server
            if (34 == brokerCode || 52 == brokerCode) {
                // The request carries the phone field text, the typed code and verCodeId. The
                // answer comes back to messageHandler instead of being checked here.
                AuthCodeInfo info = new AuthCodeInfo();
                info.phone = phoneEdit.getText().toString().trim();
                info.authCode = authCodeString;
                info.authCodeID = verCodeId;
                //如果是期权
                if (fromPage == 9) {
                    // With no option connection the code cannot be checked, so the user sees the
                    // same wrong-code toast as a mismatch.
                    if (app.mTradeqqNet == null) {
                        Toast.makeText(this, "您输入短信验证码有误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    app.mTradeqqNet.setHandler(messageHandler);
                    app.mTradeqqNet.sendAuthCode(info, brokerCode);
                } else {
                    if (app.mTradegpNet == null) {
                        Toast.makeText(this, "您输入短信验证码有误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    app.mTradegpNet.setHandler(messageHandler);
                    app.mTradegpNet.sendAuthCode(info, brokerCode);
                }
            } else {
                // An empty expected code means no arg1 253 reply was received, so the user is
                // asked to fetch a code instead of being told it is wrong.
                if (StringUtils.isEmpty(expectedSmsCode)) {
                    Toast.makeText(this, "请先获取短信验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(this, "您输入短信验证码有误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 获取验证码
     */
    public void getVerCode(View view) {
        phone = phoneEdit.getText().toString().trim();
        // With flavor 13 and a nonzero environment, only the countdown runs. Phone validation, the
        // captcha, consent, the network request and the counter are all skipped.
        if (app.openFlavor == 13 && app.environmentName != 0) {
            startCountdown(view, this.phoneEdit);
            return;
        }

        if (!isValidPhone(phone)) {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (checkImageCode()) {
            return;
        }

        if (!checkPrivacyAgreed()) {
            return;
        }
        // 限制获取短信验证码次数
        if (app.mConfigInfo.getQsid() == 35) {
            // The check uses >, so a limit of 3 lets sendSMSNum pass at 0, 1, 2 and 3, and the
            // fifth attempt (count 4) is blocked. The counter lives on the application object, so
            // it spans instances of this screen.
            if (app.sendSMSNum > app.mConfigInfo.getSmsMaxNum()) {
                ToastUtils.showToast(this, "获取短信验证码已达到最大次数");
                return;
            }
        }
        // The countdown starts before the connection is opened, so it runs even when a later step
        // returns early or throws.
        startCountdown(view, this.phoneEdit);

        // For the phone number in R.string.ql_phone no network request is made; AuthSmsCode
        // accepts it with its own code.
        if (!getResources().getString(R.string.ql_phone).equals(phone)) {
            try {
                // fromPage is read here, so bindTradeNetPhone and the handler rely on getVerCode
                // having run at least once.
                fromPage = getIntent().getIntExtra("from_which_page", 9);
                if (fromPage == 9) {
                    // The connection is rebuilt from the stored address array. A null result means
                    // no address, and the return inside try also skips the sendSMSNum increment.
                    app.initQqTradeNet(app.spUtils.getArray("addr_trade_qq"));
                    if (app.mTradeqqNet == null) {
                        Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The handler is attached before the connection is started so the arg1 0 reply
                    // reaches this screen and triggers the SMS request.
                    app.mTradeqqNet.setHandler(messageHandler);
                    if (!app.mTradeqqNet.isConnected()) {
                        app.mTradeqqNet.startKeepAlive();
                    } else {
                        app.mTradeqqNet.startConnection("20090514.01");
                    }
                } else {
                    app.initGpTradeNet(app.spUtils.getArray("addr_trade_gp"));
                    if (app.mTradegpNet == null) {
                        Toast.makeText(this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    app.mTradegpNet.setHandler(messageHandler);
                    if (!app.mTradegpNet.isConnected()) {
                        app.mTradegpNet.release();
                    } else {
                        app.mTradegpNet.startTradeConnect("20090514.01");
                    }
                }
            } catch (Exception e) {
                // A thrown exception is only logged; control still reaches the increment below, so
                // the attempt is counted.
                L.e(e.getMessage());
            }
        }
        // Counted after every request that reaches this point, including the ql_phone case, which
        // makes no network call.
        app.sendSMSNum++;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventBus.getDefault().post(new LoginEvent(0));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.ql_activity_auth_code);
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.ql_title_bg));
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        initViews();

        if (app.mConfigInfo.isReadPhoneNumber()) {
            requestStoragePermissions();
        }

        if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden() && HqUtil.isSupportScreenshotsBroker(this)) {
            // FLAG_SECURE blocks screenshots and screen recording of this window when the config
            // forbids them and the broker supports it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        //处理倒计时
        ObservableUtil.startCountdownTime(getCodeButton, phoneEdit, ObservableUtil.maxAmountTimeRemain);
    }


    @Override
    protected void onPause() {
        // Undoes the foregroundActivities add made in onResume, tells AtyModule, and hides the
        // soft keyboard if a view holds focus.
        super.onPause();
        SkinBaseFragmentActivity.foregroundActivities.remove(this);
        AtyModule.getinstance().onPause(this, getString(R.string.ql_app_name));
        //软件盘
        if (getCurrentFocus() != null) {
            Activity activity = this;
            InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 124 is the request code used by requestStoragePermissions. Only grantResults[0] decides
        // whether the phone is prefilled.
        if (requestCode == 124) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //同意权限申请
                prefillPhone();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        SkinBaseFragmentActivity.foregroundActivities.add(this);
        AtyModule.getinstance().onResume(this, getString(R.string.ql_app_name));

    }

    /**
     * 启动倒计时
     */
    private void startCountdown(View view, EditText editText) {
        // Uses a fixed 60 seconds for the given view and phone field; onCreate resumes the same
        // shared countdown with its remaining time.
        ObservableUtil.startCountdownTime(view, editText, 60L);
    }

    /**
     * A countdown that locks the phone field and button while ticking and restores them on finish.
     * For example, onTick with 45500 ms left shows "45秒" because of integer division.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            phoneEdit.setEnabled(true);
            getCodeButton.setText("重新获取");
            getCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            phoneEdit.setEnabled(false);
            getCodeButton.setEnabled(false);
            getCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    ////////////////////////////////工具类///////////////////////////////////////
    private boolean checkImageCode() {
        String authCode = authCodeEdit.getText().toString().trim();
        if (authCode.length() < 1) {
            ToastUtils.showToast(this, "请输入图形验证码");
            return true;
        }
        if (!imageCode.equals(authCode)) {
            ToastUtils.showToast(this, "请输入正确的图形验证码");
            return true;
        }
        return false;
    }

    @SuppressLint("CheckResult")
    private void initViews() {
        app = QlMobileApp.getInstance();
        iniFile = app.getMIniFile();
        brokerCode = iniFile.ReadInt("login", "qsdm", 0);
        new TimeCount(60000, 1000);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("手机号码激活");
        View viewBack = findViewById(R.id.tv_back);
        // The back view takes at most one click per second; it posts LoginEvent(0, 0) and returns
        // RESULT_CANCELED.
        RxViewUtil.clicks(viewBack, 1, TimeUnit.SECONDS, () -> {
            EventBus.getDefault().post(new LoginEvent(0, 0));
            setResult(RESULT_CANCELED);
            finish();
        });
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        getCodeButton = (Button) findViewById(R.id.btn_getVerCode);
        smsCodeEdit = (EditText) findViewById(R.id.et_smsCode);

        findViewById(R.id.ll_auth_code);
        authCodeEdit = (EditText) findViewById(R.id.et_auth_code);
        authCodeImage = (ImageView) findViewById(R.id.iv_auth_code);

        privacyCheckLayout = findViewById(R.id.rl_privacy_check);
        agreeCheckBox = findViewById(R.id.cb_agree);
        privacyTextView = findViewById(R.id.tv_check_privacy);

        // Tapping the image gives a new captcha, throttled to once per second. The first call here
        // makes sure imageCode is set before checkImageCode can run.
        RxViewUtil.clicks(authCodeImage, 1, TimeUnit.SECONDS, this::refreshAuthCodeImage);
        refreshAuthCodeImage();

        // Broker 49 shows the risk warning dialog until the preference "yinSiXieYiAndMianZe" is
        // true.
        if (brokerCode == 49) {
            boolean isFile = app.spUtils.getBoolean("yinSiXieYiAndMianZe", false);
            if (!isFile) {
                RiskWarningDialogUtils.getInstance().showDialogRiskWarning(this, null, 1);
            }
        }

        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            agreeCheckBox.setVisibility(View.VISIBLE);
            privacyCheckLayout.setVisibility(View.VISIBLE);
            // Only the first protocol entry is shown. Its title opens either a URL page or a
            // detail dialog, depending on isUrl.
            List<TipInfor> privacyProtocol = HqUtil.getPrivacyProtocol();
            if (!privacyProtocol.isEmpty()) {
                TipInfor tipInfor = privacyProtocol.get(0);
                privacyTextView.setText(tipInfor.title);
                privacyTextView.setOnClickListener(view1 -> {
                    if (tipInfor.isUrl) {
                        PageUtils.openUrlPage(context, tipInfor.detailPageTitle, tipInfor.urlOrFileName, false);
                    } else {
                        RiskWarningDialogUtils.getInstance().showDetailDialog(this, tipInfor.urlOrFileName);
                    }
                });
            }

            // The listener is the only writer of privacyChecked; starting unchecked means consent
            // must be given each time the screen opens.
            agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> privacyChecked = isChecked);
            agreeCheckBox.setChecked(false);
        }
    }

    private boolean checkPrivacyAgreed() {
        // Brokers without the new privacy flow always pass. Otherwise an unchecked box shows a
        // toast and blocks the step.
        if (ScreenShotUtil.isSupportNewPrivacyBroker() && !privacyChecked) {
            ToastUtils.showRxToast("您未勾选隐私协议,请勾选后进行下一步操作");
            return false;
        }
        return true;
    }

    private void prefillPhone() {
        // While "isshow_jiguang_dialog" is false, the push service, if present, is asked for the
        // number through AuthCodePhoneListener. Otherwise the stored "current_phone" is filled in
        // when not empty.
        boolean isShowJiguangDialog = app.spUtils.getBoolean("isshow_jiguang_dialog", false);
        if (!isShowJiguangDialog) {
            if (ARouterUtils.getJpushService() != null) {
                ARouterUtils.getJpushService().requestPhoneNumber(this, new AuthCodePhoneListener(this));//一键登录时的回调
            }
        } else {
            String currentPhone = app.spUtils.getString("current_phone");
            if (!StringUtils.isEmpty(currentPhone)) {
                phoneEdit.setText(currentPhone);
            }
        }
    }

    private void requestStoragePermissions() {
        // Below API 23 nothing is requested and the phone is not prefilled. API 30 and up ask for
        // READ_PHONE_NUMBERS, and older versions ask for READ_PHONE_STATE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                int phonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS);
                if (phonePermission != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.READ_PHONE_NUMBERS);
                }
            } else {
                int phonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                if (phonePermission != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.READ_PHONE_STATE);
                }
            }

            String[] permissions = new String[permissionList.size()];
            for (int i = 0; i < permissionList.size(); i++) {
                permissions[i] = permissionList.get(i);
            }
            // When nothing is missing, the phone is prefilled at once; otherwise the prefill waits
            // for onRequestPermissionsResult with code 124.
            if (permissionList.size() > 0) {
                ActivityCompat.requestPermissions(this, permissions, 124);
            } else {
                prefillPhone();
            }
        }
    }

    private void bindTradeNetPhone() {
        // The fromPage value set by getVerCode picks the connection. The handler is reattached so
        // replies to this final request still reach this screen.
        if (fromPage == 9) {
            if (app != null && app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(messageHandler);
                app.mTradeqqNet.sendQuota72(phone);
            }
        } else {
            if (app != null && app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(messageHandler);
                app.mTradegpNet.requestLogout(phone);
            }
        }
    }

    private void activatePhone() {
        // Broker qsid 11 gets a fresh captcha. Unlike the other success paths, this one does not
        // call bindTradeNetPhone.
        if (app.mConfigInfo.getQsid() == 11) {
            refreshAuthCodeImage();
        }
        app.spUtils.putString("phone", phone);
        Toast.makeText(this, "手机号码已激活", Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
        ObservableUtil.timeCountDispose();
    }

    private void refreshAuthCodeImage() {
        // A new four-character text replaces imageCode and is drawn as the image background.
        imageCode = authCodeGenerator.genAuthCode(4);
        authCodeImage.setBackground(authCodeGenerator.createAuthCode(imageCode));
        //释放资源
        authCodeGenerator.createAuthCode(imageCode).getBitmap().recycle();
    }


    private boolean isValidPhone(String phone) {
        // Needs exactly 11 digits starting with 1, then must also pass RegexUtils. For example, a
        // five-digit entry fails the pattern before RegexUtils is called.
        if (TextUtils.isEmpty(phone)) return false;
        if (!phone.matches("^(1)\\d{10}$")) return false;
        return RegexUtils.isMobilePhoneNumber(phone);
    }

    private void handleVerifyResult(int verifyResult) {
        // Only 0 counts as success. Values 1 to 3 show toasts, and any other value is ignored with
        // no feedback.
        switch (verifyResult) {
            case 0:
                app.spUtils.putString("phone", phone);
                setResult(RESULT_OK);
                bindTradeNetPhone();
                finish();
                ObservableUtil.timeCountDispose();
                break;
            case 1:
                Toast.makeText(this, "手机号不存在", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, "验证码不存在", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(this, "验证码失效", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
