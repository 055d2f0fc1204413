/*
 * Opens a web page inside the app, building its URL from an intent base address plus a token
 * string as the query, under a title bar with a back button and a loading bar. initParams reads
 * title, ini_url and TOKEN_VALUE. initView configures the WebView, starts the load and installs a
 * client that keeps navigation in place and drives the loading bar. onDestroy releases the
 * WebView.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.L;
import com.sellalia.utils.WebviewUrlUtils;

/**
 * sdxwebview 页面
 */
public final class SdxWebViewActivity extends BaseActivity {

    private static final String TAG = SdxWebViewActivity.class.getSimpleName();
    //传递过来的的title和url
    private String title;
    /**
     * Base address from the ini_url extra; the query part is added separately when loading.
     */
    private String iniUrl;
    /**
     * Appended after '?' unchanged, so it must already be in query form.
     */
    private String tokenValue;
    private WebView webView;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sdx_webview);
    }

    @Override
    protected void initParams() {
        Intent intent = getIntent();
        if (null != intent) {
            title = intent.getStringExtra("title");
            iniUrl = intent.getStringExtra("ini_url");
            tokenValue = intent.getStringExtra("TOKEN_VALUE");
            L.i(TAG, "iniUrl--->" + iniUrl);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an activity destroyed before initView assigned the WebView; child
        // views are removed before destroy.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(title);

        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        // Every load goes to the network because caching is off, while DOM storage and databases
        // stay available to page scripts.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The page is laid out at its declared viewport width and zoomed out to fit the screen;
        // pinch zoom works, but the on-screen zoom buttons are hidden.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // JavaScript interface removal and mixed-content mode are delegated to WebviewUrlUtils
        // before the first load.
        WebviewUrlUtils.removeJavascriptInterface(webView);
        WebviewUrlUtils.setMixedContentMode(webView);
        webView.loadUrl(iniUrl+"?"+tokenValue);
        L.i(TAG, "url--->" + iniUrl);

        //进度条
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                super.onPageStarted(view, url, bitmap);
                // The bar is shown at each page start and hidden on finish or on any resource
                // error.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // This callback fires for failed subresources too, not only the main page, so any
                // failed request also hides the bar.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }
}
