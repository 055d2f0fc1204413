/*
 * Hosts a Cordova web page under the app's own title bar and turns commands from the page,
 * delivered as CordovaSwitchEvent bus events, into native navigation. initParams does the setup.
 * It reads the title, hide flag and url from the intent, wraps the layout's SystemWebView in a
 * CordovaWebViewImpl and initialises the shared Cordova Config once. It then resolves a relative
 * url against the configured start URL, loads the page and installs a chrome client that manages
 * full-screen custom views. Bus registration follows the foreground state: it is added in
 * initParams and onResume and removed in onPause and onDestroy.
 */
package com.sellalia.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.StockCfgInfo;
import com.sellalia.common.reconnect.ReconnectGpNetty;
import com.sellalia.common.reconnect.ReconnectQqNetty;
import com.sellalia.event.CordovaSwitchEvent;
import com.sellalia.login.ReLoginForGp;
import com.sellalia.login.ReLoginForQq;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.PageSwitchUtils;
import com.sellalia.utils.PageUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

public final class CordovaWebViewActivity extends BaseActivity implements CordovaInterface, View.OnClickListener {
    private static final String TAG = CordovaWebViewActivity.class.getSimpleName();

    private CordovaWebView cordovaWebView;
    private String title = "";
    private boolean isHideTitle = false;
    /**
     * Full-screen view handed over by the page through onShowCustomView. It is non-null while that
     * view is displayed, and both onBackPressed and the chrome client check it to decide whether
     * full-screen must be left.
     */
    private View customView;
    private SystemWebView systemWebView;
    private FrameLayout contentContainer;
    /**
     * Callback paired with customView, invoked when leaving full-screen so the web engine is told
     * the view was dismissed.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private SystemWebChromeClient webChromeClient;

    /**
     * Assigned in initParams and read by getActivity, so it must be set before anything calls
     * getActivity.
     */
    private Reference<CordovaWebViewActivity> activityRef = null;

    private RelativeLayout titleBar;
    private TextView backButton;
    private TextView titleText;

    /**
     * The isRegistered checks make both helpers idempotent. EventBus throws when an already
     * registered subscriber registers again, and registration happens both in initParams and in
     * onResume.
     */
    protected void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {

    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {

    }

    @Override
    public Activity getActivity() {
        // Returns null until initParams has assigned activityRef, or once the weak reference has
        // been cleared.
        return activityRef.get();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        return null;
    }

    @Override
    public void requestPermission(CordovaPlugin service, int requestCode, String action) {

    }

    @Override
    public void requestPermissions(CordovaPlugin service, int requestCode, String[] action) {

    }

    @Override
    public boolean hasPermission(String action) {
        return false;
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_cordova_webview);
    }

    @Override
    protected void initView() {
        titleBar = findViewById(R.id.rl_title);
        backButton = findViewById(R.id.tv_back);
        titleText = findViewById(R.id.tv_title);
        contentContainer = findViewById(R.id.frameLayout);

        backButton.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initParams() {
        // Registration happens before the intent check, so the subscription exists even when the
        // method returns early.
        registerEventBus();
        if (getIntent() == null) {
            return;
        }

        // Set before the package lookups below, which reach the activity through getActivity.
        activityRef = new WeakReference<>(this);
        title = getIntent().getStringExtra("title");
        // Only the string "0" hides the title; any other value or a missing extra leaves the title
        // bar visible.
        if ("0".equalsIgnoreCase(getIntent().getStringExtra("isHideTitle"))) {
            isHideTitle = true;
        }

        ViewGroup contentView = findViewById(android.R.id.content);
        // The web view is found under the first child of the window content, which is the inflated
        // layout root. Its engine is then wrapped by CordovaWebViewImpl, which drives loading and
        // plugins.
        systemWebView = (SystemWebView) contentView.getChildAt(0).findViewById(R.id.cordovaWebView);
        SystemWebViewEngine webViewEngine = new SystemWebViewEngine(systemWebView);
        cordovaWebView = new CordovaWebViewImpl(webViewEngine);

        String pkgName = this.getActivity().getPackageName();
        final PackageManager pm = this.getActivity().getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // Web contents debugging is switched on only for debuggable builds, and only from
            // KitKat on, where the static WebView call exists.
            if ((0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        } catch (PackageManager.NameNotFoundException e) {
            L.e(e.getMessage());
        }
        if (isHideTitle) {
            // BaseActivity runs initParams before initView, which sets titleBar.
            findViewById(R.id.rl_title).setVisibility(View.GONE);
        }
        // Config holds the parser statically, so the Cordova config is parsed at most once per process.
        if (!Config.isInitialized()) {
            Config.init(this);
        }

        String url = getIntent().getStringExtra("url");
        // The Cordova view gets plugin entries and preferences from the shared Config, plus its
        // own CordovaInterfaceImpl built around this activity.
        cordovaWebView.init(new CordovaInterfaceImpl(this.getActivity()), Config.getPluginEntries(), Config.getPreferences());
        // A url containing neither "http:" nor "https:" is treated as relative, so
        // "page/index.html" is loaded as the configured start URL followed by "page/index.html".
        if ((-1 == url.indexOf("http:")) && (-1 == url.indexOf("https:"))) {
            url = Config.getStartUrl() + url;
        }
        cordovaWebView.loadUrl(url);


        webChromeClient = new SystemWebChromeClient(webViewEngine) {
            @Override
            public void onReceivedTitle(WebView view, String untouchTitle) {
                // The page's own title is ignored; the bar shows the title passed in the intent
                // and reveals the back button unless hiding was requested.
                super.onReceivedTitle(view, untouchTitle);
                if (!isHideTitle) {
                    titleText.setText(title);
                    titleBar.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    titleBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // Only one custom view is kept at a time; a second request is dismissed at once
                // through its own callback.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                // The view is detached from any earlier parent first, because addView rejects a
                // child that already has a parent.
                FrameLayout parent = (FrameLayout) view.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                customView = view;
                systemWebView.setVisibility(View.GONE);
                contentContainer.addView(customView);
                customViewCallback = callback;
                // The landscape request pairs with onConfigurationChanged, which sets the
                // full-screen window flags when the orientation becomes landscape.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onHideCustomView() {
                // The web view is made visible and re-attached first, even when no custom view is
                // showing.
                systemWebView.setVisibility(View.VISIBLE);
                if (systemWebView.getParent() == null)
                    contentContainer.addView(systemWebView);
                if (customView == null)
                    return;
                customView.setVisibility(View.GONE);
                contentContainer.removeView(customView);
                // Tells the engine the custom view is gone. customView is then cleared so a later
                // show request is accepted, and the screen returns to portrait.
                customViewCallback.onCustomViewHidden();
                customView = null;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                super.onHideCustomView();
            }
        };
        systemWebView.setWebChromeClient(webChromeClient);
        WebView.setWebContentsDebuggingEnabled(false);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    @Override
    public void onBackPressed() {
        // Back leaves full-screen first when a custom view is showing, and closes the page only
        // otherwise.
        if (customView != null) {
            webChromeClient.onHideCustomView();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Window flags follow the orientation: portrait forces the non-full-screen state and
        // landscape switches to full screen.
        switch (newConfig.orientation) {
            //竖屏
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            //横屏
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the page in front handles bus events; stacked pages stop listening while paused.
        registerEventBus();
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause stops bus events from reaching a page that is being
        // paused.
        unregisterEventBus();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The cache and history are cleared before handleDestroy releases the web view. The null
        // check covers a start without an intent, where initParams returned before creating it.
        super.onDestroy();
        unregisterEventBus();
        if (cordovaWebView != null) {
            cordovaWebView.clearCache();
            cordovaWebView.clearHistory();
            cordovaWebView.handleDestroy();
        }
    }

    /**
     * Runs on the main thread because every branch opens activities or closes this one. The event
     * type selects the action: a list page, logout, web navigation, a stock detail page, search,
     * or closing this page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CordovaSwitchEvent event) {
        JSONArray array;
        int type = event.getType();
        L.i(TAG, "type:" + type);
        switch (type) {
            // Types 1, 2, 3, 5 and 6 each open a list page built from a StockCfgInfo with a fixed
            // label, market, stock type and sort field.
            case 1:
                StockCfgInfo increase = new StockCfgInfo();
                increase.label = "涨跌排行";
                increase.market = 100;
                increase.stockType = 2;
                increase.sortFiled = 23;
                PageUtils.enterListPage(context, increase);
                break;
            case 2:
                StockCfgInfo cfgInfo = new StockCfgInfo();
                cfgInfo.label = "热门板块";
                cfgInfo.market = 9;
                cfgInfo.stockType = 0;
                cfgInfo.sortFiled = 23;
                PageUtils.enterListPage(context, cfgInfo);
                break;
            case 3:
                StockCfgInfo stockCfgInfo = new StockCfgInfo();
                stockCfgInfo.label = "资金流向";
                stockCfgInfo.market = 100;
                stockCfgInfo.stockType = 2;
                stockCfgInfo.sortFiled = 111;
                PageUtils.enterListPage(context, stockCfgInfo);
                break;
            case 6:
                StockCfgInfo info = new StockCfgInfo();
                info.label = "全球指数";
                info.market = 10;
                info.stockType = 1;
                info.sortFiled = 0;
                PageUtils.enterListPage(context, info);
                break;
            case 5:
                StockCfgInfo config = new StockCfgInfo();
                config.label = "股指期货";
                config.market = 4;
                config.stockType = 40;
                config.sortFiled = 0;
                PageUtils.enterListPage(context, config);
                break;
            case 14:
                // Logout drops both trading connections and clears their login flags, then sets
                // loginFromPage. It cancels both relogin helpers and stops both reconnect timers
                // before opening the login screen and closing this page.
                app.mTradeqqNet.disconnect();
                app.mTradegpNet.disconnect();
                app.isTradeLogin = false;
                app.isGpLogin = false;
                app.loginFromPage = 6;
                ReLoginForQq.getInstance().cancel();
                ReLoginForGp.getInstance().cancel();
                ReconnectQqNetty.getInstance().stopTimer();
                ReconnectGpNetty.getInstance().stopTimer();

                ARouterUtils.startActivityByPath("/zhht/activity/QLHqLoginActivity", this);
                finish();
                break;
            case 16:
                // The payload is [url, title, optional hide flag]; with fewer than two entries the
                // handler returns without acting.
                array = event.getArray();
                if (array == null || array.length() < 2) {
                    return;
                }

                try {
                    String url = (String) array.get(0);
                    String title = (String) array.get(1);
                    String isHideTitle = "";
                    if (array.length() > 2) {
                        isHideTitle = (String) array.get(2);
                    }

                    Intent intent;
                    // Routing depends on the url text. Without "http:" it opens another Cordova
                    // page, which includes relative paths and "https:" urls. An "http:" url
                    // containing "#" opens nothing, and any other "http:" url opens
                    // OtherWebViewPageActivity.
                    if (!url.contains("http:")) {
                        intent = new Intent(this, CordovaWebViewActivity.class);
                    } else if (url.contains("#")) {
                        break;
                    } else {
                        intent = new Intent(this, OtherWebViewPageActivity.class);
                    }
                    intent.putExtra("title", title);
                    intent.putExtra("url", url);
                    intent.putExtra("isHideTitle", isHideTitle);
                    L.i(TAG, "url-->" + url);
                    this.startActivity(intent);
                } catch (JSONException e) {
                    L.e(e.getMessage());
                }

                break;
            case 11:
                finish();
                break;
            case 10:
                array = event.getArray();
                if (array == null || array.length() < 3) {
                    return;
                }
                try {
                    String code = (String) array.get(0);
                    Integer stockMarket = (Integer) array.get(1);
                    Integer detailType = (Integer) array.get(2);
                    PageSwitchUtils.jumpToStockDetail(this, "", code, stockMarket.intValue(), detailType.intValue());
                } catch (JSONException e) {
                    L.e(e.getMessage());
                }
                break;
            case 34:
                // Same payload shape as type 10, except the market arrives as text and is remapped
                // before the detail page opens.
                array = event.getArray();
                if (array == null || array.length() < 3) {
                    return;
                }
                try {

                    String stockCode = (String) array.get(0);
                    String marketText = (String) array.get(1);

                    int market = Integer.parseInt(marketText);
                    // The market number from the page is remapped: 0 becomes 1, 1 becomes 2, 2 and
                    // 5 both become 3, 6 becomes 4 and 7 becomes 20. Any other value keeps the
                    // default of 1.
                    int m = 1;
                    switch (market) {
                        case 0:
                            m = 1;
                            break;
                        case 1:
                            m = 2;
                            break;
                        case 2:
                            m = 3;
                            break;
                        case 5:
                            m = 3;
                            break;
                        case 6:
                            m = 4;
                            break;
                        case 7:
                            m = 20;
                            break;
                        default:
                            break;
                    }
                    PageSwitchUtils.jumpToStockDetail(this ,"",stockCode,m,((Integer) array.get(2)).intValue());
                } catch (JSONException e) {
                    L.e(e.getMessage());
                }
                break;
            case 15:
                ARouterUtils.startActivityByPath("/hq/activity/SearchActivity", this);
                break;
            default:
                break;
        }
    }
}
