/*
 * Shows a web page whose title and address come from the launching Intent, and lets page videos
 * play fullscreen. initParams reads the extras, initView binds the views, and initData configures
 * the WebView, loads the address and installs two clients. MyWebViewClient keeps navigation inside
 * this WebView and hides the progress bar once a page finishes. MyWebChromeClient moves a
 * fullscreen video view into fullscreenContainer and requests landscape, and it reverses this on
 * exit. onConfigurationChanged hides or shows the title bar and switches the window's fullscreen
 * flags to match the orientation.
 */
package com.sellalia.main.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.L;
import com.sellalia.utils.WebviewUrlUtils;

/**
 * 说明Activity
 */
public final class ExplainActivity extends BaseActivity {

    private RelativeLayout titleBar;
    private TextView backView;
    private TextView titleView;
    private WebView webView;
    private ProgressBar progressBar;

    //全屏播放时的view
    private FrameLayout fullscreenContainer;
    private String title;
    private String url;

    @Override
    protected void initParams() {
        // A failure reading the extras is logged and leaves title and url null.
        try {
            title = getIntent().getStringExtra("title");
            url = getIntent().getStringExtra("url");
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initData() {
        // Activity标题
        titleView.setText(title);
        // 支持javascript
        webView.getSettings().setJavaScriptEnabled(true);
        // 支持多窗口
        webView.getSettings().setSupportMultipleWindows(true);
        // 允许javascript自动打开窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 禁止访问文件数据
        webView.getSettings().setAllowFileAccess(false);
        //设置编码
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // 设置初始加载页面的显示模式
        webView.getSettings().setLoadWithOverviewMode(true);
        // 支持viewport
        webView.getSettings().setUseWideViewPort(true);
        // 不保存密码
        webView.getSettings().setSavePassword(false);
        // 开启 DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);
        // The WebviewUrlUtils helpers run on the WebView before the first loadUrl.
        WebviewUrlUtils.removeJavascriptInterface(webView);
        WebviewUrlUtils.setMixedContentMode(webView);
        webView.loadUrl(url);

        // Both clients use fields bound in initView, so the views must be found before any page or
        // video event arrives.
        webView.setWebViewClient(new MyWebViewClient());
        //设置全屏和小屏自定义接口
        webView.setWebChromeClient(new MyWebChromeClient());
    }

    /*
     * 屏幕方向改变
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only portrait and landscape are handled; any other orientation value leaves the title
        // bar and window flags as they are.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                titleBar.setVisibility(View.VISIBLE);
                //关闭全屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                //强制非全屏
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
            break;
            case Configuration.ORIENTATION_LANDSCAPE: {
                titleBar.setVisibility(View.GONE);
                // 取消强制非全屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                // 全屏
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page is reloaded each time the activity leaves the foreground.
        webView.reload();
    }

    /*
     * 消息处理
     */
    @Override
    public void onReceiveMessage(Message msg) {
    }

    /*
     * 控件初始化
     */
    @Override
    protected void initView() {
        fullscreenContainer = (FrameLayout) findViewById(R.id.mFrameLayout);
        titleBar = (RelativeLayout) findViewById(R.id.rl_title);
        backView = (TextView) findViewById(R.id.tv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.ql_webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void initListener() {
        /*
         * 返回
         */
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_web);
    }

    /*
     * webviewClient
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads in this same WebView, and returning true tells WebView the app has
            // handled it.
            view.loadUrl(url);
            return true;
        }
    }

    /*
     * 全屏Video 接口
     */
    private class MyWebChromeClient extends WebChromeClient {

        /**
         * customView is non-null from onShowCustomView until onHideCustomView clears it, so it
         * marks whether fullscreen is active.
         */
        private View customView;
        private CustomViewCallback customViewCallback;

        //播放网络视频时全屏会被调用的方法
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // A second fullscreen request while a view is already shown is refused at once by
            // reporting it hidden.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            fullscreenContainer.addView(customView);
            customViewCallback = callback;
            // The WebView is hidden so that only the video view is visible, and the screen is then
            // asked to turn to landscape.
            webView.setVisibility(View.GONE);
            //切换为横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        //视频播放退出全屏会被调用的
        @Override
        public void onHideCustomView() {
            // The WebView is made visible again even when no custom view is active.
            webView.setVisibility(View.VISIBLE);
            if (customView == null) {
                return;
            }
            customView.setVisibility(View.GONE);
            fullscreenContainer.removeView(customView);
            // The callback is told before the field is cleared, so WebView ends its fullscreen
            // state and a later request is accepted.
            customViewCallback.onCustomViewHidden();
            customView = null;
            //强制父窗口为竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onHideCustomView();
        }
    }
}
