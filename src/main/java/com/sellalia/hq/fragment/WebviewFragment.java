/*
 * Hosts a WebView page with an optional title bar; newInstance puts the url, JavaScript interface
 * name and title into the arguments. initView registers on EventBus, and initData binds the views,
 * reads the arguments and calls initBase, which configures the settings and loads the url. A later
 * StockChangeEvent builds a new url from viewType and the event and reloads. MyWebChromeClient
 * shows full-screen content in frameLayout and switches orientation, and onConfigurationChanged
 * hides or restores the title bar and fullscreen flags to match; onDestroy destroys the WebView
 * and unregisters.
 */
package com.sellalia.hq.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.base.BaseFragment;
import com.sellalia.event.StockChangeEvent;
import com.sellalia.hq.R;
import com.sellalia.utils.L;
import com.sellalia.utils.UIUtils;
import com.sellalia.utils.WebviewUrlUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebviewFragment extends BaseFragment{

    public static final String TAG = WebviewFragment.class.getSimpleName();

    private WebView webView ;

    /**
     * javaScriptName starts as "Android" and is replaced only by a non-empty argument; url and
     * title stay null until set.
     */
    private String url,title,javaScriptName = "Android";

    private ProgressBar progressBar;

    private TextView titleText;
    RelativeLayout titleBar;
    private FrameLayout frameLayout;
    /**
     * Read from the "viewType" argument, which newInstance does not put, so it is 0 unless a
     * caller adds it.
     */
    private  int viewType;
    /**
     * Starts empty, so the first event with a non-empty code always reloads, and an event
     * repeating the current code is ignored.
     */
    private  String stockCode="";


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape hides the title bar and swaps force-not-fullscreen for fullscreen; portrait
        // reverses this and shows the bar again only when there is a title.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE://横屏
                titleBar.setVisibility(View.GONE);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT://竖屏
                updateTitleBar() ;
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;

        }
    }

    /**
     * Both clients are attached before loadUrl, so the first page's start and finish callbacks
     * already drive the progress bar.
     */
    private void initBase() {
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);//设定是否使用wideViewport
        webSettings.setLoadWithOverviewMode(true); //设定页面是否以概览模式显示
        webSettings.setSupportZoom(true);//设置支持缩放
        webSettings.setBuiltInZoomControls(true);//设置使用内置的缩放机制
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(false);//禁止访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSettings.setDomStorageEnabled(true);

        // LOAD_NO_CACHE makes each load go to the network instead of reading cached copies.
        webSettings.setAppCacheMaxSize(1024*1024*8);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);              //不使用缓存

        webView.addJavascriptInterface(this, javaScriptName);

        // With no url from the arguments nothing loads here, and the page stays empty until a
        // StockChangeEvent supplies one.
        if(!StringUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        WebviewUrlUtils.removeJavascriptInterface(webView);
        WebviewUrlUtils.setMixedContentMode(webView);
    }


    /**
     * 加载webview地址
     */
    private void loadUrl(){
        L.i(TAG, "lodaWebviewUrl：" + url);
        if (!TextUtils.isEmpty(url)) {

            L.i(TAG, "url:" + url);

            // Registers this fragment under the fixed name "android", separate from the
            // javaScriptName used in initBase.
            webView.addJavascriptInterface(this, "android");

            webView.loadUrl(url);

        }
    }

    private class MyWebViewClient extends WebViewClient{

        /**
         * Loads every navigation in this same WebView and returns true, so links are not handed to
         * another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {


            view.loadUrl(url);
            return true ;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The WebView is revealed and the progress bar hidden only when a page finishes;
            // onPageStarted shows the bar again for each navigation.
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            L.i(TAG, "onPageStarted=" + url);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        private View customView ;
        private CustomViewCallback customViewCallback ;


        /**
         * Only one custom view is shown at a time; a second request is turned down at once by
         * calling its callback.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            if(customView != null) {
                callback.onCustomViewHidden(); ;
                return;
            }

            customView = view;
            frameLayout.addView(customView);
            customViewCallback = callback;
            webView.setVisibility(View.GONE);
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        /**
         * The WebView is shown again even when no custom view is up. Otherwise the view is
         * removed, its callback is told, and orientation goes back to portrait.
         */
        @Override
        public void onHideCustomView() {
            webView.setVisibility(View.VISIBLE);
            if (customView == null) {
                return;
            }
            customView.setVisibility(View.GONE);
            frameLayout.removeView(customView);
            customViewCallback.onCustomViewHidden();
            customView = null;
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onHideCustomView();
        }
    }

    /**
     * A null or empty title hides the bar.
     */
    private void updateTitleBar(){
        if (StringUtils.isEmpty(title)){
            titleBar.setVisibility(View.GONE);
        }else {
            titleBar.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void dispatchMessage(Message msg) {

    }

    /**
     * Every value is put under the key initData reads back; empty values are later ignored in
     * favour of the defaults.
     */
    public static WebviewFragment newInstance(String url, String javaScriptName, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("javaScriptName", javaScriptName);
        bundle.putString("title", title);

        WebviewFragment webviewFragment = new WebviewFragment();
        webviewFragment.setArguments(bundle);

        return webviewFragment;
    }

    /**
     * 全屏切换api26异常 修复代码
     *
     * @param requestedOrientation
     */
    public void setOrientation(int requestedOrientation) {
        // On API 26 and above, when the activity is translucent or floating, the orientation
        // request is skipped and only logged.
        if (Build.VERSION.SDK_INT >= 26 && UIUtils.isTranslucentOrFloating(getActivity()) ){
            L.i(TAG, "api 26 全屏横竖屏切换 crash");
        }else {
            getActivity().setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_activity_webview_new;
    }

    @Override
    public void initView() {

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initData() {
        frameLayout = (FrameLayout) rootView.findViewById(R.id.mFrameLayout);
        webView = (WebView) rootView.findViewById(R.id.webview);
        titleBar = (RelativeLayout) rootView.findViewById(R.id.rl_title);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        TextView tvBack = (TextView) rootView.findViewById(R.id.tv_back);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Each string argument is applied only when non-empty, so empty values keep the field
        // defaults.
        Bundle bundle = getArguments();
        if (bundle != null){
            if (!StringUtils.isEmpty(bundle.getString("javaScriptName"))){
                javaScriptName = bundle.getString("javaScriptName");
            }
            if (!StringUtils.isEmpty(bundle.getString("url"))){
                url = bundle.getString("url");
            }
            if (!StringUtils.isEmpty(bundle.getString("title"))){
                title = bundle.getString("title");
            }
            viewType = bundle.getInt("viewType");
        }
        // Runs after the title is read, and initBase runs last because it needs the bound webView
        // and the final url.
        updateTitleBar() ;

        initBase();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StockChangeEvent event) {
        if (event == null){
            return;
        }
        L.i(TAG, "StockChangeEvent--->code:" + event.stockCode + "  stockCode:" + this.stockCode);
        if (TextUtils.equals(this.stockCode,event.stockCode)) {
            return;
        }
        this.stockCode = event.stockCode;
        // The last flag is true whenever the current skin is not the default one.
        String  url = WebviewUrlUtils.getUrlWithViewType(viewType,stockCode,event.market,event.changeType,event.stockName, !SkinManager.getInstance().isDefaultSkin());
        this.url = url;
        loadUrl();
    }
}
