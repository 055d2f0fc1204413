/*
 * Runs the startup sequence that leads to the main screen: an optional emulator and root check, a
 * risk and privacy dialog, third-party SDK setup, then a two-stage login. Consent from the dialog
 * arrives in confirm, which sets up the SDKs and crash reporting before calling startLogin; cancel
 * calls startLogin directly. startLogin opens a CertLoginPresenter, and certSuccess replaces it
 * with a QlghLoginPresenter that reports back through hqLoginSuccess or hqLoginFail. A certificate
 * failure, a quote-login failure and the 8-second timeout all end in hqLoginSuccess, which starts
 * QLMainActivity and finishes this activity. These steps share the isLoginRunning flag and the
 * timeout message 888.
 */
package com.sellalia.common.basenew;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.bonree.sdk.agent.Bonree;
import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.KLineSettingInfo;
import com.sellalia.common.bean.UserInfo;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.service.AppStatusService;
import com.sellalia.common.service.FengXianService;
import com.sellalia.common.service.RequestTmenuInfor;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.manager.StockDictManager;
import com.sellalia.newlogin.CertLoginPresenter;
import com.sellalia.newlogin.ICertView;
import com.sellalia.newlogin.IHqLoginView;
import com.sellalia.newlogin.QlghLoginPresenter;
import com.sellalia.router.ARouterUtils;
import com.sellalia.router.QqZhhtService;
import com.sellalia.utils.AppStatusManager;
import com.sellalia.utils.ClassUtil;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MainHandler;
import com.sellalia.utils.MyOptional;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.RiskWarningDialogUtils;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.ScreenShotUtil;
import com.sellalia.utils.TCAgentUtil;
import com.sellalia.utils.ToastUtils;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Flowable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SplashActivity extends BaseActivityNew implements ICertView, IHqLoginView, RiskWarningDialogUtils.RiskOnclickLisenner {

    private CertLoginPresenter certPresenter;
    private QlghLoginPresenter qlghPresenter;
    /**
     * Set by confirm and cancel, and read only when confirm passes it to handlePrivacyAgreement.
     */
    private boolean isConfirmed = false;
    /**
     * Keeps startLogin from running twice. It is cleared only when there is no network, so once a
     * login has started, this instance never starts another.
     */
    private boolean isLoginRunning = false;

    @SuppressLint({"HandlerLeak", "CheckResult"})
    public MainHandler timeoutHandler = new MainHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            Flowable.just(Integer.valueOf(msg.what))
                    .filter(value -> value == 888 && !app.isUpdate)
                    .subscribe(value -> {
                        hqLoginFail("");
                        StockDictManager.getInstance().syncDictionary();
                    });
        }
    };

    @Override
    public UserInfo getUserInfo() {
        // Always null in this activity.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    /**
     * Registers for EventBus events, which arrive in onEvent. The isRegistered check stops a
     * second call from registering this instance twice, and any exception is only logged.
     */
    public void initFields() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);//绑定
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }


    @Override
    public void initWithBundle(Bundle bundle) {

        // Runs on every start. It clears the is_pingcang flag and writes a default
        // KLineSettingInfo as JSON only when k_setingdata is missing or empty, so saved chart
        // settings are kept.
        String setingData = SPUtils.getInstance(this).getString("k_setingdata");
        SPUtils.getInstance(this).putBoolean("is_pingcang", false);
        if (setingData == null || setingData.isEmpty()) {
            KLineSettingInfo settingInfo = new KLineSettingInfo();
            String string = new Gson().toJson(settingInfo);
            SPUtils.getInstance(this).putString("k_setingdata", string);
        }

    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 100 from a launched activity counts as a finished login and leads to the
        // main screen.
        if (resultCode == 100) {
            hqLoginSuccess();
        }
    }

    @Override
    public void onBackPressed() {
        // Outside SDK mode the whole app exits; in SDK mode only this screen closes.
        super.onBackPressed();
        if (!app.isSdk) {
            app.ExitApp();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full screen is requested on the window before super.onCreate runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;
        super.onCreate(savedInstanceState);
        getPackageManager();

        initFields();


        initBonree();
        // Broker ID 9 keeps the default status bar, and every other ID gets the red one.
        if (app.getQSIDFromMIniFile() != 9) {
            applyStatusBarStyle();
        }
        AppStatusManager.getInstance().setAppStatus(1);

        // The emulator check runs only for brokers that support the new privacy flow and only
        // outside SDK mode; in every other case the risk dialog opens at once.
        if (ScreenShotUtil.isSupportNewPrivacyBroker() && !app.isSdk) {
            initStatusBar();
        } else {
            showRiskWarningDialog();
        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Drops any pending timeout so it cannot navigate after this activity is destroyed.
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(888);
        }
        // Despite its name, this call unregisters from EventBus.
        initScreenMetrics();

    }

    /**
     * 注销EventBus
     */
    public void initScreenMetrics() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);//解绑
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }


    @Override
    public void removeHqPresenter() {
        // Only unregisters the presenter's bus; the presenter reference itself is kept.
        if (qlghPresenter != null) {
            qlghPresenter.unregisterBus();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MultiEvent multiEvent) {

    }

    /**
     * 绑定模拟器检测服务
     */
    private void initStatusBar() {
        // Binds the emulator-check service when its class can be resolved. If the class is null or
        // bindService returns false, the risk dialog is shown directly, so startup does not stall
        // here.
        Class getEmulatorCheckServiceClass = ClassUtil.getEmulatorCheckServiceClass();
        if (getEmulatorCheckServiceClass != null) {
            Intent intent = new Intent(this, getEmulatorCheckServiceClass);
            if (bindService(intent, emulatorConnection, BIND_AUTO_CREATE)) {
                return;
            }
        }
        showRiskWarningDialog();
    }

    private final ServiceConnection emulatorConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Unbinds on the first connection, so the check runs once per bind.
            unbindService(this);
            Object objIsEmulator = ClassUtil.emulatorCheck(iBinder);
            try {
                // Any result whose string form does not parse as true, including null, counts as a
                // real device. Example: Boolean.TRUE or the string "true" brings up the dialog,
                // while "yes" does not.
                if (objIsEmulator != null && Boolean.parseBoolean(String.valueOf(objIsEmulator))) {
                    showDialog("提示", "检测到您当前为模拟器环境,是否继续运行?", false, new IClickCallBack() {

                        @Override
                        public void onClickOk() {
                            // After the user chooses to continue past the emulator warning, a
                            // rooted device gets a further notice. Its cancel does nothing, so
                            // only its OK button moves on to the risk dialog.
                            if (NetUtils.isDeviceRooted()) {
                                showDialog("提示", "检测到您当前设备已经Root.", true, new IClickCallBack() {
                                    @Override
                                    public void onClickOk() {
                                        showRiskWarningDialog();
                                    }

                                    @Override
                                    public void onClickCancel() {

                                    }
                                });
                            } else {
                                showRiskWarningDialog();
                            }
                        }

                        @Override
                        public void onClickCancel() {
                            // Declining to run on an emulator exits the app.
                            app.ExitApp();
                        }
                    });
                } else {
                    showRiskWarningDialog();
                }
            } catch (Exception e) {
                // Any exception during the check falls back to the normal risk dialog.
                showRiskWarningDialog();
                L.e(e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    /**
     * 弹出风险隐私弹窗
     */
    private void showRiskWarningDialog() {
        // Passes this activity as the listener, so the user's choice comes back through confirm or
        // cancel.
        RiskWarningDialogUtils.getInstance().showDialogRiskWarning(SplashActivity.this, this);
    }

    /**
     * 初始化sdk
     */
    private void initSdks() {
        // Third-party setup; it is reached only through handlePrivacyAgreement, that is, after the
        // user confirms.
        app.initARouter(getApplication());
        TCAgentUtil.init(context);
        app.initOther(getApplicationContext());
    }


    /**
     * 同意协议
     */
    @Override
    public void confirm(int type) {
        // On the consent path, SDK setup and crash reporting happen before the login starts.
        isConfirmed = true;
        handlePrivacyAgreement(isConfirmed);

    }


    @Override
    public void cancel() {
        // Declining skips SDK setup and crash reporting but still starts the login.
        isConfirmed = false;
        startLogin();
    }

    /**
     * 行情登录成功
     */
    @Override
    public void hqLoginSuccess() {
        // Also reached from certFail, hqLoginFail, the timeout and onActivityResult, so
        // qlghPresenter may already be null here.
        if (qlghPresenter != null) {
            qlghPresenter.release();
        }
        qlghPresenter = null;
        // The login has ended: its 8 s timeout must not lead on to the main screen a second time.
        timeoutHandler.removeMessages(888);
        // Starts the menu info request and reloads iniFile before leaving this screen.
        RequestTmenuInfor.getInstance(getApplicationContext()).start();
        iniFile = app.getMIniFile();
        gotoMainActivity();

        // For Zhht brokers, the account login screen opens after the main screen has been started.
        // If ARouter returns no QqZhhtService, this step is skipped.
        if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
            app.loginFromPage = 4;
            MyOptional.<QqZhhtService>ofNullable(
                    ARouterUtils.getQqZhhtService()
            ).ifPresent(new LoginServiceConsumer(this));
        }
    }

    /**
     * 启动主界面
     */
    private void gotoMainActivity() {

        // The main-screen intent goes through HqUtil.getIntent before it is started, and finish
        // removes the splash from the back stack.
        Intent intent = HqUtil.getIntent(new Intent(this, QLMainActivity.class));

        startActivity(intent);
        finish();
    }

    /**
     * Called through LoginServiceConsumer. The service's account string goes into the password
     * field of a new UserInfo, and the log line keeps the value masked.
     */
    public void loginWithService(QqZhhtService it) {
        UserInfo userInfo = new UserInfo();
        userInfo.password = it.getZhhtAccount();
        L.i("getUserPassword", "密码:***");
        it.openZhhtActivity(SplashActivity.this, userInfo);

    }

    @Override
    public void certSuccess() {


        // The certificate stage is done: its presenter is released, Netty connection 1 is closed,
        // and the quote login starts with a new presenter that reports to this view.
        if (certPresenter != null) {
            certPresenter.release();
        }
        certPresenter = null;
        NettyManager.getInstance().closeConnect(1);
        qlghPresenter = new QlghLoginPresenter(SplashActivity.this, getLifecycle(), context, this);
        qlghPresenter.connectHq();

    }

    @Override
    public void certFail(String msg) {
        // A certificate failure skips the quote login entirely. The message is shown, the
        // dictionary is synced, and the app proceeds as if logged in.
        ToastUtils.showToast(this, msg);
        StockDictManager.getInstance().syncDictionary();
        hqLoginSuccess();
    }

    @Override
    public void hqLoginFail(String msg) {

        // A quote-login failure also leads to the main screen; the timeout calls this with an
        // empty message.
        ToastUtils.showToast(this, msg);

        hqLoginSuccess();

    }

    private void startLogin() {
        // Repeated calls from confirm or cancel are ignored once a login is under way.
        if (isLoginRunning) {
            return;
        }
        isLoginRunning = true;
        showRiskTipIfNeeded();

        // With a network, the certificate login begins and the 8000 ms timeout 888 is armed. The
        // timeout is cancelled in hqLoginSuccess and in onDestroy.
        if (NetUtils.isNetWorkConnected(this)) {
            certPresenter = new CertLoginPresenter(SplashActivity.this, getLifecycle());
            certPresenter.reconnectNetty();
            timeoutHandler.sendEmptyMessageDelayed(888, 8000);
        } else {
            // Without a network, the user is told and the flag is reset, but no retry is
            // scheduled; a later confirm or cancel can start the login again.
            DialogUtils dialog = new DialogUtils(activity, "当前网络不可用，请检查网络连接", "", null, true);
            dialog.show();
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    dialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    dialog.dismiss();

                }
            });
            isLoginRunning = false;
        }
    }

    private void showRiskTipIfNeeded() {
        // The risk-tip service starts only when HaveRiskTip/riskTip in the ini file reads 1, with
        // 0 as the default. Android 8.0 and later require startForegroundService for it.
        if (iniFile.ReadInt("HaveRiskTip", "riskTip", 0) == 1) {
            app.IsShowRiskTip = true;
            Intent intent = new Intent(this, FengXianService.class);
            //判断版本是否在8.0以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }

    private void applyStatusBarStyle() {
        try {
            // Colouring the status bar needs API 21. Translucent status is cleared so the colour
            // shows, and any failure is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.ql_bg_red));
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    private void initBonree() {
        // Bonree monitoring starts only for QSID 13. Environment 0 uses the formal key and config
        // address, and any other value uses the simulation pair.
        if (app.mConfigInfo.getQsid() == 13) {
            String appKey;
            String configKey;
            if (app.environmentName == 0) {
                appKey = app.mConfigInfo.getFormalAppKey();
                configKey = app.mConfigInfo.getFormalConfigAddress();
            } else {
                appKey = app.mConfigInfo.getSimulationAppKey();
                configKey = app.mConfigInfo.getSimulationConfigAddress();
            }
            Bonree.withAppID(appKey).withConfigAddress(configKey).start();
        }
    }

    /**
     * 隐私弹框处理
     */
    private void handlePrivacyAgreement(boolean only_forecege) {
        if (only_forecege) {
            // The consent flag is read from one of two keys: config 61 uses the CAIFU key instead
            // of the general one.
            boolean isAgree = app.spUtils.getBoolean("yinSiXieYiAndMianZe", false);
            if (configValue == 61) {//财富类型的隐私
                isAgree = app.spUtils.getBoolean("yinSiXieYiAndMianZe_CAIFU", false);
            }
            // If consent was already stored and AppStatusService reports the process as not
            // running, the activity closes without logging in.
            if (isAgree && !AppStatusService.isMyProcessRunning(context)) {
                finish();
                return;
            }
            //初始化三方
            initSdks();

            // Bugly crash reporting starts only with stored consent: in environment 0 for any
            // broker, and in environment 1 only for broker IDs 63, 29 or 11. Example: environment
            // 1 with ID 9 never reports.
            if (app.environmentName == 0) {
                if (isAgree) {
                    //bugly
                    CrashReport.initCrashReport(context, getString(R.string.ql_appid), false);
                }
            } else if (app.environmentName == 1) {
                if (app.getQSIDFromMIniFile() == 63 || app.getQSIDFromMIniFile() == 29 || app.getQSIDFromMIniFile() == 11)
                    if (isAgree) {
                        //bugly
                        CrashReport.initCrashReport(context, getString(R.string.ql_appid), false);
                    }

            }
            // Runs whether or not consent was stored. A false argument skips the whole method,
            // though confirm always passes true.
            startLogin();
        }
    }
}
