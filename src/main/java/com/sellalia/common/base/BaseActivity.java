/*
 * Gives the app's screens a shared base. onCreate runs a fixed setup order: window and status-bar
 * tweaks, app-wide state from QlMobileApp, then the subclass hooks setContentLayout, initParams,
 * initView, initData and initListener. Replies arrive through mainHandler, which filters error
 * texts by what/arg1 codes before showing dialogs and then calls onReceiveMessage, or through the
 * EventBus onEvent overloads. Error, tip and callback dialogs share the static currentDialog slot.
 * The per-activity progress dialog closes after 6000 ms, on a disconnect event, or on most handler
 * messages. EventBus is registered in onCreate and onResume and unregistered in onDestroy.
 */
package com.sellalia.common.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.seldato.skin.manager.base.SkinBaseFragmentActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.sellalia.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.OnDisconnectGPListener;
import com.sellalia.common.app.OnDisconnectQQListener;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.IView;
import com.sellalia.common.basenew.SplashActivity;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.receiver.HomeReceiver;
import com.sellalia.common.receiver.NetChangeEvent;
import com.sellalia.common.view.FengXianView;
import com.sellalia.common.view.RiskView;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.SetFontSizeActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.AppStatusManager;
import com.sellalia.utils.ArrayListUtil;
import com.sellalia.utils.AtyModule;
import com.sellalia.utils.ButtonClickListener;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.FontScaleUtil;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.MainHandler;
import com.sellalia.utils.PageUtils;
import com.sellalia.utils.PcDialogUtil;
import com.sellalia.utils.ProgressDialogUtils;
import com.sellalia.utils.RClass;
import com.sellalia.utils.RegisterTip;
import com.sellalia.utils.RiskWarningDialogUtils;
import com.sellalia.utils.ScreenShotListenerManager;
import com.sellalia.utils.ScreenShotUtil;
import com.sellalia.utils.TCAgentUtil;
import com.sellalia.utils.ToastUtils;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.UIUtils;
import com.sellalia.utils.rxjava.RxTimer;
import com.sellalia.widgetmodle.safekeyboard.KeyBoardDialogUtils;
import com.sellalia.widgetmodle.safekeyboard.KhKeyboardView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses must implement the five setup hooks and onReceiveMessage. Of the interface methods,
 * cancel maps to back navigation, while confirm and handlerMsg do nothing here.
 */
public abstract class BaseActivity extends SkinBaseFragmentActivity implements
        OnDisconnectQQListener, OnDisconnectGPListener, IView,
        RiskWarningDialogUtils.RiskOnclickLisenner{
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Static, so one dialog slot is shared by every BaseActivity instance. showErrorDialog closes
     * whatever is showing in it first, and any activity's onDestroy closes it if it is showing.
     */
    public static DialogUtils currentDialog;

    protected QlMobileApp app;
    protected FragmentActivity activity;
    protected Context context;
    protected MIniFile iniFile;
    protected int screenWidth;
    protected int screenHeight;
    /**
     * At most one progress dialog per activity. showProgressDialog replaces it and
     * dismissProgressDialog nulls it. The 6000 ms timer compares its own dialog against this
     * reference.
     */
    public ProgressDialogUtils progressDialog;
    private PcDialogUtil pcDialog;
    /**
     * When true, mainHandler still closes the progress dialog for what -100 and 102 but shows no
     * error text. Nothing in this class sets it to true.
     */
    protected boolean isSubHandError = false;
    /**
     * Read from mConfigInfo.getQsid() in onCreate. The value 220 turns on the input length limit,
     * and 75 (in SDK mode) skips status bar styling.
     */
    public int clientId;
    public boolean customFlag = false;
    /**
     * True between onResume and onPause.
     */
    public boolean isForeground;

    private ScreenShotListenerManager screenShotListener;
    public KeyBoardDialogUtils keyBoardDialog;

    /**
     * Registered in onCreate for close-system-dialogs and screen-off broadcasts and unregistered
     * in onDestroy. Being final, the same instance is used for both calls.
     */
    private final HomeReceiver homeReceiver = new HomeReceiver();

    /**
     * Only the what=102 branch reads this flag; -100 errors are shown regardless of it.
     */
    public boolean suppressErrorTip = false; //为true时不弹出报错提示
    /**
     * Matched against getSimpleName in resetTradeNetIfNeeded, so a subclass with a different
     * simple name is not covered.
     */
    private final List<String> tradeNetResetPages =  ArrayListUtil.createArrayList("OptionsOpenActivity");

    /**
     * handler的统一处理
     */
    @SuppressLint("HandlerLeak")
    public MainHandler mainHandler = new MainHandler(this) {
        // Works in two stages. The switch on what decides whether an error text is shown. Then,
        // unless what 204 or 205 returned early, the progress dialog closes for arg1 other than 0
        // or 1, onReceiveMessage runs, and MDBF payloads with arg1 243 or 217 get a risk view.
        // Example: what=102, arg1=5, arg2=1 skips the error branch, closes the progress dialog
        // because arg1 is 5, and then reaches onReceiveMessage.
        @Override
        public void handleMessage(Message message) {
            if (message == null) return;
            L.i(TAG, "what:" + message.what + " arg2:" + message.arg2 + " arg1:" + message.arg1 + " isSubHandError:" + isSubHandError);
            switch (message.what) {
                // Always closes the progress dialog. The text is shown only when obj is a String
                // and isSubHandError is false.
                case -100:
                    dismissProgressDialog();
                    if (message.obj instanceof String && !isSubHandError) {
                        showErrorMessage((String) message.obj);
                    }
                    break;
                case 204:
                    // Returning here skips everything after the switch: the progress-dialog close,
                    // onReceiveMessage and the risk checks. When the app is not in the background,
                    // the message falls through to those steps.
                    if (app.isTradeLogin && app.IsBackground) {
                        //app在后台 不弹数据提示
                        return;
                    }
                    break;
                case 205:
                    // Same rule as 204, but keyed on isGpLogin.
                    if (app.isGpLogin && app.IsBackground) {
                        //app在后台 不弹数据提示
                        return;
                    }
                    break;
                case 102:
                    // With arg2 1 and arg1 5 the switch is left without error handling, but the
                    // common steps below still run.
                    if (message.arg2 == 1 && message.arg1 == 5) {
                        break;
                    }
                    // arg1 values 16, 212, 1 and 4 never show an error here. For all other values
                    // the dialog closes and a String text passes three filters in order: the
                    // listed substrings, the per-second limit text when logged in, then arg1 112.
                    if (!(message.arg1 == 16
                            || message.arg1 == 212
                            || message.arg1 == 1
                            || message.arg1 == 4)) {
                        dismissProgressDialog();
                        if (message.obj instanceof String && !isSubHandError) {
                            String errTips = (String) message.obj;
                            // Matching uses contains, so any longer message that embeds one of
                            // these texts is also dropped without a dialog.
                            if (errTips.contains("不支持的功能号:[146,254]")
                                    || errTips.contains("结果集没有记录")
                                    || errTips.contains("接收委托服务器应答数据超时")
                                    || errTips.contains("没有返回结果")
                                    || errTips.contains("没有查询结果")
                                    || errTips.contains("连接失败")
                                    || errTips.contains("没有数据")
                                    || errTips.contains("未处理请求超过许可数")) {
                                break;
                            }
                            if (errTips.contains("每秒发送请求数超过许可数") && (app.isTradeLogin || app.isGpLogin)) {
                                break;//登录后不弹每秒请求超限的错误
                            }
                            if (message.arg1 == 112){
                                break;
                            } else if (message.arg1 == 213 && BaseActivity.this instanceof RiseFallActivity){
                                showTipDialog((String) message.obj, "");
                            } else {
                                if (!suppressErrorTip) {
                                    showErrorMessage((String) message.obj);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Runs for every message that got past the switch, so even a filtered error closes the
            // dialog. For -100 and 102 this can be a second call, which does nothing because the
            // field is already null.
            if (message.arg1 != 0 && message.arg1 != 1) {
                dismissProgressDialog();
            }
            // The subclass hook sees every message not returned early, whether or not an error was
            // shown.
            onReceiveMessage(message);

            // Risk views run after onReceiveMessage, so the subclass handles the message first.
            if (message.obj instanceof MDBF) {
                switch (message.arg1) {
                    case 243:
                        RiskView.getInstance().showRiskTip(BaseActivity.this, (MDBF) message.obj);
                        break;
                    case 217:
                        MDBF mdbf = (MDBF) message.obj;
                        FengXianView.getInstance().checkRiskTip(BaseActivity.this, mdbf);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /* 手机分辨率 */
    private void initScreenSize() {
        // Measured once from the default display, during initApp.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Called in onCreate before setContentLayout, so the subclass hooks see app, iniFile, context
     * and activity already set.
     */
    private void initApp() {
        app = QlMobileApp.getInstance();
        iniFile = app.getMIniFile();
        context = this.getApplicationContext();
        activity = this;
        if (app.mConnectAddress == null) {
            // Without a connect address the process is killed immediately, ending every activity
            // of the app.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        if (app.mHqNet == null) {//行情网络连接
            // The market connection is built lazily from the stored addr_hq array. onResume
            // repeats this check and also reconnects when mAddrNum_hq is 0.
            app.initHqNet(app.spUtils.getArray("addr_hq"));
        }

        initScreenSize();
    }

    /**
     * 弹出对话框，已有对话框时先关闭
     */
    public void showErrorDialog(String hint, String tag, boolean isCancel){
        try {
            // Hints containing these two texts are dropped before any dialog work. An empty hint
            // still shows an empty dialog; showErrorMessage filters those out.
            if (!TextUtils.isEmpty(hint) && (hint.contains("解密数据")||hint.contains("接收数据"))) {
                return;
            }
            // A dialog that exists but is not showing is simply overwritten.
            if (currentDialog != null && currentDialog.isShowing()) {
                currentDialog.cancel();
                currentDialog.dismiss();
                currentDialog = null;
            }
            currentDialog = new DialogUtils(activity, hint, tag, null, isCancel);
            currentDialog.show();
            currentDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    currentDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    currentDialog.dismiss();
                }
            });
        } catch (Exception e) {
            L.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(FontScaleUtil.attachBaseContext(newBase,this));
    }

    /**
     * 提示信息非空时弹出对话框
     */
    @Override
    public void showErrorMessage(String hint) {
        // Null and empty hints stop here. The dialog is always cancellable and has an empty tag.
        if (TextUtils.isEmpty(hint)) return;
        this.showErrorDialog(hint, "", true);
    }

    /**
     * Reached from the ResponseEvent subscriber on the main thread. Only what 100 with arg1 217
     * and an MDBF payload acts, running the same FengXianView check that mainHandler runs for arg1
     * 217.
     */
    public void handlerRecvMsg(Message message) {
        if (message == null) return;

        if (message.what == 100 && message.arg1 == 217) {
            if (message.obj instanceof MDBF){
                MDBF mdbf = (MDBF) message.obj;
                L.v( "TEST", "BaseActiviy====handlerRecvMsg1");
                FengXianView.getInstance().checkRiskTip(this, mdbf);
            }
        }
    }

    @Override
    public void handlerMsg(Message message) {
    }

    /**
     * 弹出对话框
     */
    public void showTipDialog(String hint, String tag) {
        try {
            final DialogUtils dialog = new DialogUtils(activity, hint, tag, null, true);
            currentDialog = dialog;
            currentDialog.show();
            currentDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            L.e("BaseActivity--->DialogShow:" + e);
        }
    }

    /**
     * 带回调接口dialog
     */
    public void showCallbackDialog(String hint, String tag, IClickCallBack onClickCallBack){
        // Clicks go straight to the caller's callback, and this method adds no dismiss of its own.
        // Like showTipDialog, it does not close an existing currentDialog first.
        try {
            currentDialog = new DialogUtils(activity, hint, tag, null, true);
            currentDialog.show();
            currentDialog.setonClick(onClickCallBack);
        } catch (Exception e) {
            L.e("BaseActivity--->DialogShow:" + e);
        }
    }

    public void showLongToast(String info) {
        ToastUtils.showLongToast(info);
    }

    @Override
    public void cancel() {
        // Interface callback mapped to normal back navigation.
        onBackPressed();
    }

    protected void initPrivacyCheckBox(final int resid) {
        // resid must identify a CheckBox in the inflated layout, because findViewById's result is
        // used unchecked. It mirrors the app-wide isLoginPrivacyChecked flag.
        CheckBox checkBox = findViewById(resid);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(app.isLoginPrivacyChecked);
    }

    /**
     * ProgressDialog
     */
    public void showProgressDialog(String infos) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        progressDialog = new ProgressDialogUtils(activity,infos);

        progressDialog.show();
        // The timer is tied to this dialog instance. When it fires after 6000 ms, it closes the
        // dialog only if it is still the current one.
        final ProgressDialogUtils shownDialog = progressDialog;
        RxTimer.timer(6000L, () -> {
            if (progressDialog == shownDialog) {
                dismissProgressDialog();
            }
        });
    }

    protected void showToast(final String showToast) {
        // Uses the application context stored by initApp.
        ToastUtils.showToast(context,showToast);
    }

    @Override
    public Resources getResources() {
        return FontScaleUtil.getResources(this,super.getResources());
    }

    protected void resetTradeNetIfNeeded() {
        // Clears the trade net cache only when all three hold: new-request mode is on, the class's
        // simple name is listed, and the trade net exists.
        if (QlMobileApp.getInstance().mConfigInfo.isNewRequest()) {
            if (tradeNetResetPages.contains(this.getClass().getSimpleName()) && QlMobileApp.getInstance().mTradeqqNet != null) {
                QlMobileApp.getInstance().mTradeqqNet.clearCache();
            }
        }
    }

    public void dismissPcDialog() {
        try {
            // Does nothing when no PC dialog exists. If dismiss throws, the exception is printed
            // and the field keeps its value.
            if (pcDialog != null) {
                pcDialog.dismiss();
                pcDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissProgressDialog() {
        try {
            // Unlike the check in showProgressDialog, this dismisses even a dialog that is not
            // showing. Nulling the field is what lets the 6000 ms timer see that its dialog is no
            // longer current.
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * First subclass hook. It must set the content view, because initServiceView and
     * setEditTextMaxLength look views up by id afterwards.
     */
    protected abstract void setContentLayout(Bundle savedInstanceState);

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so it works with no focused view. It does nothing
        // before the decor view exists.
        View v = getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Last setup hook, run after initData.
     */
    protected abstract void initListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 26 and up, translucent or floating windows get fixOrientation before
        // super.onCreate; setRequestedOrientation below refuses changes for the same windows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (UIUtils.isTranslucentOrFloating(this)) {
                UIUtils.fixOrientation(this);
            }
        }
        TCAgentUtil.onPageStart(this);

        keyBoardDialog = new KeyBoardDialogUtils(this);
        keyBoardDialog.setKeyboardType(KhKeyboardView.KeyboardType.KEYBOARD_NUMBER);

        super.onCreate(savedInstanceState);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        homeFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered before the early return, so onDestroy's unregisterReceiver still finds it on
        // that path.
        registerReceiver(homeReceiver, homeFilter);
        // Outside SDK mode, when the app status counts as recycled, setup stops here and no
        // subclass hook runs.
        if (!QlMobileApp.getInstance().isSdk && AppStatusManager.isAppStatusRecycle(this, SplashActivity.class)) {
            return;
        }
        // Fullscreen applies only to the class whose fully qualified name equals the service's hq
        // session id. Every other class gets the status bar styling below. Both branches need the
        // service to be non-null.
        if (ARouterUtils.getHqService() != null && this.getClass().getName().equals(ARouterUtils.getHqService().getHqSessionId())) {//指定页面全屏显示
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Read straight from QlMobileApp because the app field is not set until initApp.
        clientId = QlMobileApp.getInstance().mConfigInfo.getQsid();
        if (ARouterUtils.getHqService() != null && !this.getClass().getName().equals(ARouterUtils.getHqService().getHqSessionId())) {
            setStatusBarColor();
        }

        initApp();

        setContentLayout(savedInstanceState);

        initParams();

        // Registered before initView, which sends the first requests, so their replies are not
        // posted before onResume would register.
        registerEventBus();

        initView();

        initData();

        initListener();

        /*禁止截屏*/
        if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden()) {
            // FLAG_SECURE is added only when both the config and the screenshot-support check
            // agree.
            if (HqUtil.isSupportScreenshotsBroker(this)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        QlMobileApp.getInstance().addActivityClassName(getLocalClassName());
        initServiceView();
        // For client id 220, the views whose resource names are et_user and et_pwd are capped at
        // 15 characters.
        if (clientId == 220) {
            setEditTextMaxLength(15, "et_user", "et_pwd");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(homeReceiver);
        unregisterEventBus();
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.cancel();
            currentDialog.dismiss();
            currentDialog = null;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(MultiEvent event) {
        if (event.getCode() == 1) {
            showToast((String) event.getData());
        } else if (event.getCode() == 7) {
            TradeUtil.tradeReconnectFailLoginOut(event);
        }

        onMultiEvent(event);
    }

    /**
     * Empty hook for subclasses; it runs after the built-in code 1 and 7 handling.
     */
    public void onMultiEvent(MultiEvent event) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        AtyModule.getinstance().onPause(this, getString(R.string.ql_app_name));
        isForeground = false;

        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)   getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        if (screenShotListener != null){
            screenShotListener.stopListener();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AtyModule.getinstance().onResume(BaseActivity.this, getString(R.string.ql_app_name));
        // Safe to repeat because registerEventBus checks isRegistered, so the onCreate
        // registration is not duplicated.
        registerEventBus();
        if (app.mHqNet == null || app.mAddrNum_hq == 0) {//行情网络连接
            app.initHqNet(app.spUtils.getArray("addr_hq"));
        }
        // Clearing IsBackground lets what 204 and 205 messages reach mainHandler's common steps.
        app.IsBackground = false;
        isForeground = true;
        L.i(TAG,"this is: "+this);

        if (screenShotListener != null){
            screenShotListener.startListener();
        }

        // Only under the new privacy setting is the listener created, and, for classes on the
        // privacy-check list, the risk warning dialog shown with this activity as its listener.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()){
            if (screenShotListener == null) {
                screenShotListener = ScreenShotListenerManager.Companion.creator(this);
            }
            if (ScreenShotUtil.isPrivacyProtocolCheckClassName(this.getClass().getSimpleName())) {
                RiskWarningDialogUtils.getInstance().showDialogRiskWarning(this, this, 2, 0);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Runs after registerEventBus and before initData.
     */
    protected abstract void initView();

    protected void registerEventBus() {
        try {
            // The isRegistered guard means repeated calls register once. Exceptions are logged,
            // not rethrown.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Runs after initView and before initListener.
     */
    protected abstract void initData();

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26 and up, a translucent or floating activity drops orientation requests instead
        // of passing them to the framework.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (UIUtils.isTranslucentOrFloating(this)) {
                L.i(TAG,"api 26 全屏横竖屏切换 crash");
                return;
            }
        }

        super.setRequestedOrientation(requestedOrientation);
    }

    protected void initServiceView() {
        // Reflects on the R class that RClass finds for this activity, which must declare
        // service_view and ll_service. A missing field or view is caught and logged, and nothing
        // more is added. Each account line becomes a 16sp TextView; a line "Help||x" shows "Help"
        // centred in blue and opens x in a browser when tapped.
        Class aClass = RClass.INSTANCE.getRClass(this.getClass());
        if (aClass != null) {
            try {
                Field serviceView = aClass.getDeclaredField("service_view");
                Field llService = aClass.getDeclaredField("ll_service");
                // The id fields are static, so getInt ignores its object argument.
                int serviceViewId = serviceView.getInt("");
                int llServiceId = llService.getInt("");
                View service_view = findViewById(serviceViewId);
                LinearLayout ll_service = findViewById(llServiceId);
                service_view.setVisibility(View.VISIBLE);
                ll_service.removeAllViews();
                for (String lineText : app.mConfigInfo.getAccountList()) {
                    TextView tv_service = new TextView(context);
                    tv_service.setPadding(0, 10, 0, 0);
                    tv_service.setTextSize(16);
                    if (lineText.contains("||")) {
                        // split takes a regex, hence the escaped pipes. Only parts 0 and 1 are
                        // used.
                        final String[] result = lineText.split("\\|\\|");
                        tv_service.setText(result[0]);
                        tv_service.setGravity(Gravity.CENTER);
                        tv_service.setTextColor(context.getResources().getColor(R.color.ql_yinsi_blue));
                        //超链接
                        final String userwebAddr = result[1];
                        tv_service.setOnClickListener( v -> PageUtils.openUrlToBrowser(context, userwebAddr));
                    } else {
                        tv_service.setTextColor(context.getResources().getColor(R.color.ql_text_main));
                        tv_service.setText(lineText);
                    }
                    ll_service.addView(tv_service);
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    public void setStatusBarColor() {
        // Skipped in SDK mode for client 75. Status bar text colour follows the background
        // automatically unless the ql_statusbar_text_is_white string is exactly "true". Any
        // ImmersionBar failure is logged.
        if (QlMobileApp.getInstance().isSdk && clientId == 75) return;
        try {
            ImmersionBar immersionBar = ImmersionBar.with(this);
            immersionBar.statusBarColor(R.color.ql_title_bg);
            boolean isStatusBarAuto = !TextUtils.equals(getResources().getString(R.string.ql_statusbar_text_is_white), "true");
            immersionBar.autoStatusBarDarkModeEnable(isStatusBarAuto);
            immersionBar.fitsSystemWindows(true);
            immersionBar.init();
        } catch (Exception e) {
            L.e(TAG, "setStatusBarColor error: " + e.getMessage());
        }

    }

    protected boolean showRegisterInfo() {
        // Returns whatever RegisterTip reports. The lambda forwards the click to
        // onRegisterInfoClick and returns null because the callback type expects a value.
        return RegisterTip.INSTANCE.showRegisterInfo(this,() -> {
            onRegisterInfoClick();
            return null;
        });
    }

    /**
     * Empty hook for subclasses that react to the register info click.
     */
    protected void onRegisterInfoClick() {
    }

    protected void unregisterEventBus() {
        try {
            // Called only from onDestroy here. The guard avoids unregistering twice.
            if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    public boolean isPrivacyChecked(final int resid) {
        // resid must identify a CheckBox. A toast is shown when it is unchecked, and the checked
        // state is returned.
        CheckBox checkBox = findViewById(resid);
        if (!checkBox.isChecked()) {
            ToastUtils.showRxToast("您未勾选隐私协议,请勾选后进行下一步操作");
        }
        return checkBox.isChecked();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        // Main-thread delivery; null messages are skipped before handlerRecvMsg.
        if (event.getMessage() != null) {
            handlerRecvMsg(event.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResetFontSizeEvent event) {
        /*如果是SetFontSizeActivity 没必要在重新刷新当前页面*/
        if (!(activity instanceof SetFontSizeActivity)) {
            // Every registered activity except SetFontSizeActivity finishes and restarts itself
            // with its own intent and no animation, so its views are rebuilt through the
            // FontScaleUtil resource path.
            Intent currIntent = getIntent();
            overridePendingTransition(0, 0);
            currIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            BaseActivity.this.finish();
            BaseActivity.this.overridePendingTransition(0, 0);
            startActivity(currIntent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetChangeEvent event) {
        // Losing the connection closes the progress dialog; regaining it does nothing here.
        if (!event.getConnected()) {
            dismissProgressDialog();
        }
    }

    public void showPcDialog(ButtonClickListener clickListener) {
        // Closes any earlier PC dialog first. The new one is not cancellable, so it stays up until
        // clickListener's handling or dismissPcDialog closes it.
        dismissPcDialog();
        pcDialog = new PcDialogUtil(this, clickListener);
        pcDialog.setCancelable(false);
        pcDialog.show();
    }

    @Override
    public void confirm(int from_type) {
    }

    public void showTradeEnvironment(int ll_buy_top_environment,int tv_buy_top_environment) {
        // Both ids must exist in the layout. The row is shown only when environment switching is
        // supported. environmentName 0, 1 or 2 picks the label; any other value leaves the text as
        // it is in the layout.
        RelativeLayout llBuyTop = findViewById(ll_buy_top_environment);
        TextView tvBuyTop = findViewById(tv_buy_top_environment);
        if (app.mConfigInfo.isChangeEnvironmentSupported()) {
            llBuyTop.setVisibility(View.VISIBLE);
            switch (app.environmentName) {
                case 0:
                    tvBuyTop.setText("正式交易");
                    break;
                case 1:
                    tvBuyTop.setText("仿真交易");
                    break;
                case 2:
                    tvBuyTop.setText("测试交易");
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Returns the input unchanged when it is null or empty, or when addFunctionId is empty.
     * Otherwise it returns a new list holding only the first entry that contains addFunctionId, or
     * the input if none does. Example: ["100,200","300"] with "200" gives ["100,200"]; with "999"
     * it gives the input list.
     */
    protected List<String> filterFunctionIds(List<String> functionIds,String addFunctionId){
        List<String> temp = new ArrayList<>();
        if (functionIds ==null || functionIds.isEmpty() ||TextUtils.isEmpty(addFunctionId)){
            return functionIds;
        }

        for (String ids :functionIds){
            if (ids.contains(addFunctionId)){
                temp.add(ids);
                break;
            }
        }

        return temp.isEmpty()?functionIds:temp;
    }

    /**
     * 设置EditText的最大长度
     *
     * @param maxLength    最大长度
     * @param resourceName 控件的资源名
     */
    private void setEditTextMaxLength(int maxLength, String... resourceName) {
        // Each name is read as a static id field of the activity's R class, and views that are not
        // EditText are skipped. A missing field throws, and the catch skips the remaining names.
        // setFilters replaces any filters already on the field.
        Class aClass = RClass.INSTANCE.getRClass(this.getClass());
        if (aClass != null) {
            try {
                for (String name : resourceName) {
                    Field field = aClass.getDeclaredField(name);
                    int vid = field.getInt("");
                    View view = findViewById(vid);
                    if (view instanceof EditText) {
                        ((EditText) view).setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                    }
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    /**
     * Runs after setContentLayout and before registerEventBus and initView.
     */
    protected abstract void initParams();

    /**
     * Called by mainHandler for every message not returned early, after error dialogs and the
     * progress-dialog close and before the risk views.
     */
    public abstract void onReceiveMessage(Message message);
}
