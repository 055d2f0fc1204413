/*
 * Shows one web page inside a WebView, using the address and header text from the launching
 * intent's "Url" and "Title" extras, with JavaScript, zoom and DOM storage on and caching off.
 * setContentLayout inflates the layout and calls initView, which binds the views and calls
 * setupWebView to configure the WebView and start the load. setupWebView loads whatever url holds
 * when it runs, so the "Url" extra only takes effect if initParams has already stored it.
 * initListener then copies title into the header. The nested WebViewClient shows the progress bar
 * when a page starts and hides it when the page finishes, and the back key walks the WebView's
 * history before leaving the screen.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.hq.R;
import com.sellalia.utils.L;
import com.sellalia.utils.WebviewUrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class NewsHeadLineActivity extends BaseActivity {

    public static final String TAG = NewsHeadLineActivity.class.getSimpleName();

    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Both start as empty strings. initParams overwrites them with the intent extras, and
     * getStringExtra yields null for a missing extra, so either can end up null.
     */
    private String url = "";
    private TextView titleView;
    private String title = "";

    @Override
    public void onReceiveMessage(Message msg) {

    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_newsheadline);
        // initView is called from here, and through setupWebView it also issues the first page
        // load.
        initView();
    }

    /**
     * Both clients are attached before loadUrl, so the first page's start and finish callbacks
     * already reach the progress bar. All settings are also applied before the load begins.
     */
    private void setupWebView() {
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());

        WebSettings webSettings = webView.getSettings();
        //设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        // A wide viewport combined with overview mode lays the page out at its declared width and
        // then zooms out to fit the screen.
        webSettings.setUseWideViewPort(true);

        //支持自适应大小
        webSettings.setLoadWithOverviewMode(true);
        //支持缩放
        webSettings.setSupportZoom(true);
        //内置缩放
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays available through the built-in controls, while the on-screen zoom
        // buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        //禁用文件访问
        webSettings.setAllowFileAccess(false);
        //支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        //开启Dom Storage API功能，用于将数据持久存储在本地
        webSettings.setDomStorageEnabled(true);
        //设置应用程序缓存最大限制：8M
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.loadUrl(url);
        // These two helpers run after loadUrl has been issued, so they act on a WebView whose
        // first load is already queued.
        WebviewUrlUtils.removeJavascriptInterface(webView);
        WebviewUrlUtils.setMixedContentMode(webView);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("Url");
            title = intent.getStringExtra("Title");
        }
    }

    @Override
    protected void initListener() {
        // Shows the title passed by the launcher. A null title leaves the TextView empty.
        titleView.setText(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers teardown before initView has bound the view. removeAllViews
        // detaches child views before destroy releases the WebView.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the WebView has history. On the first page, the key falls
        // through to the superclass handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initView() {
        webView = (WebView) findViewById(R.id.webview);
        titleView = (TextView) findViewById(R.id.tv_title);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The header's back control finishes the screen directly, without stepping through WebView
        // history.
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setupWebView();
    }

    /**
     * Logs each navigation stage and toggles the outer activity's progressBar, which is why this
     * is an inner, non-static class.
     */
    public class MyWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            L.i(TAG, url);
        }


        @Override
        public void onPageCommitVisible(WebView view, String url) {
            L.i(TAG, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            L.i(TAG, "onPageFinished=" + url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            L.i(TAG, "onPageStarted=" + url);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            L.i(TAG, "shouldOverrideUrlLoading=" + url);
            try {
                // Only the logged and passed-on string is decoded. Returning super's result leaves
                // the WebView to load the link itself, and a decoding failure is logged with the
                // raw url kept.
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                L.e(e.getMessage());
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Keeps the default JavaScript dialog handling and only logs progress, page title and
     * touch-icon URL. The header text is not updated from onReceivedTitle.
     */
    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            L.i(TAG, "" + newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            L.i(TAG, title);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            L.i(TAG, url);
        }
    }

}
