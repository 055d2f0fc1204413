/*
 * Shows a web page at the configured base URL plus "#/sso?webtype=" and the injected webtype, and
 * turns links whose scheme contains "hueyueinfo" into strategy orders. Such a link is only acted
 * on when the page currently shown is on the base host and port. In that case its decoded text is
 * kept in pendingUrl. Without a trade login, a login screen is opened for request code 1000 and
 * onActivityResult then starts the order screen; otherwise the order screen starts at once.
 * StrategyOrderActivity receives the whole decoded link as its "info" extra, and the progress bar
 * shows from page start to page finish.
 */
package com.brisavex.moni.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.brisavex.moni.order.StrategyOrderActivity;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.WebviewUrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MoNiWebActivity extends BaseActivity {
    public static final String TAG = MoNiWebActivity.class.getSimpleName();
    private String baseUrl;
    private WebView webView;
    private TextView tvTitle;
    private ProgressBar progressBar;
    public String webtype = "";

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.trade_moni_web_activity);
        // ARouter injection fills webtype from the "webtype" intent extra; it must run before
        // initView, because initWebView loads baseUrl plus webtype.
        ARouter.getInstance().inject(this);
        baseUrl = app.mConfigInfo.getBaseUrl() + "#/sso?webtype=";
        initView();
    }

    @Override
    protected void initParams() {

    }

    @Override
    public  void initView() {
        webView = findViewById(R.id.webview);
        tvTitle = findViewById(R.id.tv_title);
        progressBar = findViewById(R.id.progressBar);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initWebView();
    }

    @Override
    protected void initData() {
        tvTitle.setText(R.string.ql_title_zdl);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    /**
     * Decoded order link waiting to be launched; each accepted link replaces it, and it outlives
     * the login round trip so onActivityResult can still use it.
     */
    private String pendingUrl;

    private void initWebView() {
        WebChromeClient webChromeClient = new MyWebChromeClient();
        webView.setWebChromeClient(webChromeClient);
        WebViewClient webViewClient = new MyWebViewClient();
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Cached copies are used whenever present, even if expired, and the network is used only
        // when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        webView.loadUrl(baseUrl + webtype);
        WebviewUrlUtils.removeJavascriptInterface(webView);
        WebviewUrlUtils.setMixedContentMode(webView); //兼容http和https数据交互
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 matches the request code used when opening the login screen below, so only a
        // successful return from that login launches the pending order.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            launchStrategyOrder();
        }
    }

    private boolean isFromBaseHost(WebView view) {
        String current = view.getUrl();
        if (current == null) return false;
        Uri currentUri = Uri.parse(current);
        Uri baseUri = Uri.parse(baseUrl);
        String host = currentUri.getHost();
        return host != null && host.equalsIgnoreCase(baseUri.getHost())
                && currentUri.getPort() == baseUri.getPort();
    }

    private void launchStrategyOrder() {
        // Nothing starts when no order link has been kept, for example after a login result with
        // no link before it.
        if (TextUtils.isEmpty(pendingUrl)) return;
        Intent intent = new Intent(MoNiWebActivity.this, StrategyOrderActivity.class);
        intent.putExtra("info", pendingUrl);
        startActivity(intent);
    }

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
            L.i(TAG, "onPageFinished="+url);
            // The bar shown in onPageStarted is hidden here, so it stays visible for the whole
            // load.
            progressBar.setVisibility(View.GONE);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            L.i(TAG, "onPageStarted="+url);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            L.i(TAG, "shouldOverrideUrlLoading="+url);
            try {
                // Decoding turns percent-escapes back into plain characters, so the JSON after the
                // scheme's colon is readable by StrategyOrderActivity; if decoding fails the raw
                // URL is kept.
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                L.e(e.getMessage());
            }

            Uri uri = Uri.parse(url);
            String scheme  = uri.getScheme();
            // contains, not equals, so any scheme with this text inside it is treated as an order
            // link.
            if (scheme != null && scheme.contains("hueyueinfo")) {
                if (!isFromBaseHost(view)) {
                    L.i(TAG, "ignored order request from " + view.getUrl());
                    // Returning true stops the WebView from loading the link, so an ignored order
                    // link is neither launched nor opened.
                    return true;
                }
                pendingUrl = url;
                // 未登录交易账户时先登录，登录成功后在 onActivityResult 中下单
                if (!app.isTradeLogin) {
                    Postcard postcard = ARouter.getInstance().build("/options/activity/LoginForQQActivity");
                    postcard.withInt("from_which_page", 21);
                    // The login result comes back through onActivityResult with request code 1000.
                    postcard.navigation(MoNiWebActivity.this, 1000);
                } else {
                    launchStrategyOrder();
                }
                return true;
            } else {
                // Other links get WebViewClient's default handling, which lets the WebView load
                // them itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

    /**
     * Chrome client that keeps the default JavaScript dialog behaviour and only logs progress,
     * titles and touch icons.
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
            L.i(TAG, newProgress+"");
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
