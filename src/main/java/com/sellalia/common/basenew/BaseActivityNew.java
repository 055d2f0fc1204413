/*
 * Base for the app's screens: onCreate runs a fixed chain of template hooks that subclasses fill
 * in, after fixing orientation for translucent windows and recording the page start. Font scaling
 * is applied twice, once to the base context in attachBaseContext and once to every getResources()
 * call. EventBus subscribers handle a forced logout and a font-size reset, the latter by
 * restarting the activity with its own intent. The soft keyboard is hidden on pause and on touch.
 * Because app, context, activity and iniFile are assigned only in initFields, which runs after
 * initViews, an initViews override sees them as null.
 */
package com.sellalia.common.basenew;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import cn.seldato.skin.manager.base.SkinBaseFragmentActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.sellalia.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.OnDisconnectGPListener;
import com.sellalia.common.app.OnDisconnectQQListener;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResetFontSizeEvent;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.utils.AppStatusManager;
import com.sellalia.utils.AtyModule;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.FontScaleUtil;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.TCAgentUtil;
import com.sellalia.utils.ToastUtils;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.UIUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 尽可能为BaseActivity写一些通用的方法
 * 应用于常用但数量较少的要求
 *
 */
public abstract class BaseActivityNew extends SkinBaseFragmentActivity implements IView, OnDisconnectQQListener, OnDisconnectGPListener {
    private static final String TAG = BaseActivityNew.class.getSimpleName();
    protected QlMobileApp app;
    protected FragmentActivity activity;
    protected Context context;
    protected MIniFile iniFile;
    public DialogUtils dialog;
    /**
     * Filled from the config's qsid in onCreate just before initStatusBar reads it; the status bar
     * is left alone when the app runs as an SDK and this value is 75.
     */
    public int configValue;

    //公用的初始化
    private void initFields() {
        // Runs after initViews but before initData, so initData and every later hook can use these
        // fields.
        app = QlMobileApp.getInstance();
        iniFile = app.getMIniFile();
        context = getApplicationContext();
        activity = this;
        initScreenMetrics();


    }

    //获取屏幕的宽高
    private void initScreenMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
    }

    private void initStatusBar() {
        if (QlMobileApp.getInstance().isSdk && configValue == 75) {
            return;
        }
        try {
            ImmersionBar immersionBar = ImmersionBar.with(this);
            immersionBar.statusBarColor(R.color.ql_title_bg);
            // The resource is compared as text: when it reads "true", auto dark mode is turned off
            // (the call gets false); any other value turns it on.
            String s = this.getResources().getString(R.string.ql_statusbar_text_is_white);
            immersionBar.autoStatusBarDarkModeEnable(!TextUtils.equals(s, "true"));
            immersionBar.fitsSystemWindows(true);
            immersionBar.init();
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /***
     * @describe初始化弹框
     */
    public void showDialog(String warnMsg, String BtnTxt, boolean isCanCel, IClickCallBack iClickCallBack) {
        try {
            // Each call replaces the dialog field with a new dialog built on activity, so calling
            // this before initFields has run ends in the catch block.
            dialog = new DialogUtils(activity, warnMsg, BtnTxt, null, isCanCel);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setonClick(iClickCallBack);
        } catch (Exception e) {
            L.e("BaseActivity--->DialogShow:" + e);
        }
    }

    /***
     * @Describe 对resources 进行更正
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context is what the framework sees, so font scaling covers resources loaded
        // during creation as well.
        Context context = FontScaleUtil.attachBaseContext(newBase, this);
        super.attachBaseContext(context);
    }

    protected void showToast(String msg) {
        ToastUtils.showToast(context, msg);
    }

    @Override
    public void showErrorMessage(String msg) {

    }

    @Override
    public void handlerMsg(Message msg) {
    }

    @Override
    public Resources getResources() {
        // Every resource lookup, including the status-bar string in initStatusBar, passes through
        // the font-scale correction.
        return FontScaleUtil.getResources(this, super.getResources());
    }


    /***
     * @describe前期工作
     */
    protected void onCreate(Bundle savedInstanceState) {
        // Done before super.onCreate so a translucent or floating activity on API 26+ has its
        // orientation fixed before the window is set up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && UIUtils.isTranslucentOrFloating(this)) {
            UIUtils.fixOrientation(this);
        }
        TCAgentUtil.onPageStart(this);

        super.onCreate(savedInstanceState);
        // A splash screen goes fullscreen. Outside SDK mode, any other activity checks whether the
        // app process was recycled; if it was, onCreate returns here and no layout, hook, status
        // bar or field setup runs.
        if (this instanceof SplashActivity) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (!QlMobileApp.getInstance().isSdk) {
            if (AppStatusManager.isAppStatusRecycle(this, SplashActivity.class)) {
                return;
            }
        }
        // Hook order: layout, initViews, status bar, initFields, initData, onAfterCreate,
        // initWithBundle, onAfterInit.
        setContentView(getLayoutId());
        initViews();
        configValue = QlMobileApp.getInstance().mConfigInfo.getQsid();
        initStatusBar();
        initFields();
        initData();
        onAfterCreate();
        initWithBundle(savedInstanceState);
        onAfterInit();

        // Only the main activity registers itself on the app object.
        if (this instanceof QLMainActivity) {
            app.mainActivity = this;
        }

        // FLAG_SECURE is added only when the config forbids screenshots and the broker check also
        // returns true.
        if(QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden() && HqUtil.isSupportScreenshotsBroker(BaseActivityNew.this)){
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Recorded on every create that gets past the recycled-app return above.
        QlMobileApp.getInstance().addActivityClassName(getLocalClassName());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    //强制退出
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MultiEvent multiEvent) {
        // Delivered on the main thread and handed straight to TradeUtil, which decides what forced
        // logout happens.
        TradeUtil.tradeReconnectFailLoginOut(multiEvent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AtyModule.getinstance().onPause(this, getString(R.string.ql_app_name));
        // Only a window with a focused view has a token to hide the keyboard from; with no focus
        // nothing is done.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }

    }


    @Override
    protected void onResume() {
        AtyModule.getinstance().onResume(this, getString(R.string.ql_app_name));
        super.onResume();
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
        // When a view has focus, the touch is consumed and the result of hiding the keyboard is
        // returned; super.onTouchEvent runs only when nothing is focused.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        //先判断是否是android 8
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && UIUtils.isTranslucentOrFloating(this)) {
            // 透明或浮动的Activity在此系统版本上不设置屏幕方向
            L.i(TAG, "api 26 全屏横竖屏切换 crash");
            return;
        } else {
            // Every other case passes the request on to the framework unchanged.
            super.setRequestedOrientation(requestedOrientation);
        }

    }








    //抽象层
    abstract public int getLayoutId();

    /**
     * Called before the common fields are set, so it should only bind views.
     */
    abstract public void initViews();

    abstract public void initData();

    /**
     * Empty by default; runs after initData and before initWithBundle.
     */
    public void onAfterCreate() {
    }

    /**
     * Receives the same bundle passed to onCreate, which is null on a fresh start.
     */
    abstract public void initWithBundle(Bundle savedInstanceState);

    /**
     * Empty by default; the last hook, run once every other init step is done.
     */
    public void onAfterInit() {
    }

    /**
     * 字体设置接收
     *
     * @param resetFontSizeEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResetFontSizeEvent resetFontSizeEvent) {
        // The current intent is reused, so the restarted screen gets the same extras; finish comes
        // before startActivity, with transitions zeroed on both sides so the reload shows no
        // animation.
        Intent mIntent = getIntent();
        overridePendingTransition(0, 0);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(mIntent);
    }

}
