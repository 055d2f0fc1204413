/*
 * Hosts a Cordova-backed WebView inside a lazily loaded fragment whose page follows the currently
 * selected stock. onCreateView builds the WebView and its Cordova engine once, and loadData reads
 * the arguments and registers for the sticky StockChangeEvent. Each new stock code rebuilds webUrl
 * from viewType and loads it, exposing this object to JavaScript as "android". Page scripts then
 * call back to open stock details or another web page. The Android lifecycle callbacks are
 * forwarded to Cordova's pause, resume, start, stop and destroy handlers.
 */
package com.sellalia.main.fragment;

import android.animation.ValueAnimator;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseLazyFragment;
import com.sellalia.event.StockChangeEvent;
import com.sellalia.utils.L;
import com.sellalia.utils.PageSwitchUtils;
import com.sellalia.utils.PageUtils;
import com.sellalia.utils.WebviewUrlUtils;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * webview页面
 */
public class OtherWebviewPageFragment extends BaseLazyFragment {

    private static final String TAG = OtherWebviewPageFragment.class.getSimpleName();

    private ProgressBar progressBar;

    private String webUrl;

    /**
     * Wraps webView through a SystemWebViewEngine; both are created in onCreateView and used by
     * every later callback.
     */
    CordovaWebView cordovaWebView;

    SystemWebView webView;

    // 当前的股票名称跟代码等
    private String stockName = "";
    private String stockCode = "";

    /**
     * Set from the last accepted event, and read by openqlwebview to pick the market path.
     */
    private byte marketType = 0;

    /**
     * Comes from the fragment arguments and selects which page WebviewUrlUtils builds.
     */
    private int viewType;

    /**
     * Passed to Cordova on pause and resume.
     */
    protected boolean keepRunning = true;

    // 是否需要加载页面
    private boolean needsLoad = true;

    /**
     * newInstance stores only "viewType", so webview_url is usually absent and webUrl stays null
     * until a stock event supplies one.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            webUrl = args.getString("webview_url");
            viewType = args.getInt("viewType");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_webview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        // The Cordova setup runs only on first inflation; once rootView exists, the call is left
        // to the base implementation.
        if (layoutId != 0 && rootView == null) {
            rootView = inflater.inflate(layoutId,container,false);
            context = getActivity();
            webView = (SystemWebView)rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
            cordovaWebView = new CordovaWebViewImpl(new SystemWebViewEngine(webView));
            progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar1);

            // A fixed 100% zoom keeps page text at its designed size, whatever the system font
            // scale is.
            webView.getSettings().setTextZoom(100);

            // Subclassing Cordova's client keeps its plugin handling through super, while progress
            // also drives progressBar.
            webView.setWebChromeClient(new SystemWebChromeClient((SystemWebViewEngine) cordovaWebView.getEngine()) {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    updateProgress(progressBar, newProgress);
                    L.i(TAG, "onProgressChanged：" + newProgress);
                }
            });
            webView.setWebViewClient(new SystemWebViewClient((SystemWebViewEngine) cordovaWebView.getEngine()) {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    L.i(TAG, "onProgressChanged：onPageFinished");
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    L.i(TAG, "onProgressChanged：onPageStarted");
                }
            });
            // Loads the Cordova configuration that supplies the plugin entries and preferences
            // read during the init call below, so it must come first.
            Config.init(getActivity());
            String packageName = getActivity().getPackageName();
            PackageManager pm = getActivity().getPackageManager();
            ApplicationInfo appInfo = null;
            try {
                appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                int flags = appInfo.flags;
                // 可调试的构建才开启WebView调试
                if ((flags &= ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        WebView.setWebContentsDebuggingEnabled(true);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
               L.e(e.getMessage());
            }

            cordovaWebView.init(new CordovaInterfaceImpl(getActivity()), Config.getPluginEntries(), Config.getPreferences());
            return rootView;
        }
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    private  void loadWebviewUrl() {
        L.i(TAG, "lodaWebviewUrl：" + webUrl);
        if (!TextUtils.isEmpty(webUrl)) {
            L.i(TAG, "url:" + webUrl);
            cordovaWebView.loadUrl(webUrl);

            needsLoad = true;
            webView.addJavascriptInterface(this, "android");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView's cache and history are cleared before Cordova tears the view down.
        if (cordovaWebView != null) {
            cordovaWebView.clearCache();
            cordovaWebView.clearHistory();
            cordovaWebView.handleDestroy();
        }
    }

    /**
     * 股票代码变更
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(StockChangeEvent event) {
        if (event == null) {
            return;
        }
        L.i(TAG, "StockChangeEvent--->code:" + event.stockCode + "  stockCode:" + stockCode);
        // Skips a reload for the same stock. For example, a sticky event redelivered with code
        // "600000" while stockCode is already "600000" returns here. TextUtils.equals also treats
        // two nulls as equal.
        if (TextUtils.equals(stockCode, event.stockCode)) {
            return;
        }

        stockName = event.stockName;
        stockCode = event.stockCode;
        marketType = event.market;

        // The last flag is true whenever a non-default skin is active, so the page can match the
        // theme.
        webUrl = WebviewUrlUtils.getUrlWithViewType(viewType, event.stockCode, event.market,
                event.changeType, event.stockName, !SkinManager.getInstance().isDefaultSkin());

        loadWebviewUrl();
    }


    @Override
    public void initViews() {

    }

    @Override
    public void onPause() {
        super.onPause();
        if(cordovaWebView != null) {
            // Send pause event to JavaScript
            cordovaWebView.handlePause(keepRunning);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(cordovaWebView == null) {
            return;
        }

        // Send resume event to JavaScript
        cordovaWebView.handleResume(keepRunning);
    }

    @Override
    public void onStart() {
        super.onStart();

        if(cordovaWebView != null) {
            cordovaWebView.handleStart();
        }

        // Only clears the pending-load flag; the page itself is loaded by the stock event.
        if (!TextUtils.isEmpty(webUrl) && needsLoad) {
            needsLoad = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if(cordovaWebView == null) {
            return;
        }

        cordovaWebView.handleStop();
    }

    @JavascriptInterface
    public void changeqlstockdetails(final String stockCode, final String marketType, final String operStatus, final String stockName){
        // JavaScript calls arrive on a WebView background thread, so navigation is posted to the
        // UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The page's market number is shifted by one, so "1" becomes 2. A non-numeric
                    // market or status string throws NumberFormatException, which is logged, and
                    // nothing opens.
                    PageSwitchUtils.jumpToStockDetail(context, "",
                            stockCode, Integer.parseInt(marketType) + 1,
                            Integer.parseInt(operStatus));
                } catch (NumberFormatException e) {
                    L.e("changeqlstockdetails: " + e.getMessage());
                }
            }
        });
    }

    @JavascriptInterface
    public void openqlstockdetails(final String stockCode, final String marketType, final String operStatus, final String stockName){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @JavascriptInterface
    public void openqlwebview(final String url){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                L.i(TAG, "openqlwebview");
                String baseUrl;
                // Markets 3 and 17 use the "hkStocks/" path and all others use "aStocks/". For
                // example, with marketType 3, url "f10" opens the configured web URL plus
                // "hkStocks/f10", titled "name(code)".
                if (3 == marketType || 17 == marketType) {
                    baseUrl = QlMobileApp.getInstance().mConfigInfo.getWebUrl() + "hkStocks/";
                } else {
                    baseUrl = QlMobileApp.getInstance().mConfigInfo.getWebUrl() + "aStocks/";
                }
                PageUtils.openUrlPageInOrtherWebview(context, stockName + "(" + stockCode + ")", baseUrl + url, false);
            }
        });
    }


    /**
     * Each progress callback starts a new two-second animation from 0 up to newProgress. For
     * example, a callback of 60 shows the bar, and one of 100 hides it when the animated value
     * reaches 100.
     */
    private void updateProgress(final ProgressBar progressBar, int newProgress) {
        ValueAnimator animator = ValueAnimator.ofInt(0, newProgress).setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                progressBar.setProgress((Integer) valueAnimator.getAnimatedValue());
                if ((Integer) valueAnimator.getAnimatedValue() == 100) {
                    OtherWebviewPageFragment.this.progressBar.setVisibility(View.GONE);
                } else {
                    OtherWebviewPageFragment.this.progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        animator.start();
    }


    @Override
    public void loadData() {
        readArguments();
        // Registering delivers the latest sticky StockChangeEvent at once, which is what triggers
        // the first page load.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // This static switch applies to every WebView in the process and runs after onCreateView's
        // debuggable check.
        WebView.setWebContentsDebuggingEnabled(false);
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        // While hidden, the fragment ignores stock changes. When it becomes visible again,
        // re-registering redelivers the sticky event, and the code check stops a reload if the
        // stock is unchanged.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onVisible() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Only viewType is placed in the arguments; the URL is built later from stock events.
     */
    public static OtherWebviewPageFragment newInstance(int viewType) {
        OtherWebviewPageFragment fragment = new OtherWebviewPageFragment();
        Bundle args = new Bundle();
        args.putInt("viewType", viewType);
        fragment.setArguments(args);
        return fragment;
    }
}
