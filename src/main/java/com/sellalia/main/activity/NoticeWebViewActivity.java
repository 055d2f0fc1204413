/*
 * Shows a notice page in a WebView, taking its title and start address from the Intent extras
 * title and ini_url. It extends Activity directly, so onCreate sets up the layout and screenshot
 * blocking itself, and onResume and onPause do their own lifecycle bookkeeping. The WebViewClient
 * keeps navigation inside the page view and ties the progress bar to page start, finish and error.
 */
package com.sellalia.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.seldato.skin.manager.base.SkinBaseFragmentActivity;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.AtyModule;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;

public final class NoticeWebViewActivity extends Activity {

    private static final String TAG = NoticeWebViewActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdx_webview);
        // Screenshots are blocked with FLAG_SECURE only when the app config forbids them and
        // HqUtil's check for this context also passes.
        if (QlMobileApp.getInstance().mConfigInfo.isScreenshotsForbidden() && HqUtil.isSupportScreenshotsBroker(this)) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        Intent intent = getIntent();
        // Without an Intent nothing is loaded and the title keeps its layout text.
        if (intent != null) {
            String title = intent.getStringExtra("title");
            String iniUrl = intent.getStringExtra("ini_url");
            L.i(TAG, "iniUrl--->" + iniUrl + ", title--->" + title);
            TextView tv_title = (TextView) findViewById(R.id.tv_title);

            tv_title.setText(title);
            webView.loadUrl(iniUrl);
        }
        // Declared as a local and never reassigned, so the anonymous client below can use it.
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open in this same WebView; returning true stops the default handling.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar reappears on each page start, so every navigation shows it until finish
                // or an error hides it again.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressBar.setVisibility(View.GONE);
            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the add in onResume, so this activity is in SkinBaseFragmentActivity.foregroundActivities only
        // while it is in the foreground.
        SkinBaseFragmentActivity.foregroundActivities.remove(this);
        // AtyModule gets matching pause and resume calls, each tagged with the app name string.
        AtyModule.getinstance().onPause(this, getString(R.string.ql_app_name));
    }

    @Override
    protected void onResume() {
        SkinBaseFragmentActivity.foregroundActivities.add(this);
        super.onResume();
        AtyModule.getinstance().onResume(this, getString(R.string.ql_app_name));
    }
}
