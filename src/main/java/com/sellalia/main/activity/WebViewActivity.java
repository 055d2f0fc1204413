/*
 * Shows the page named by the "url" extra in a WebView, with the title bar, a consent-withdrawal
 * button and the script bridge name configured from intent extras. setContentLayout sets the
 * layout and calls initView, which reads extras and preferences, builds the title bar and
 * withdrawal dialog, then calls initWebView to configure settings, register this activity as the
 * script interface and load the URL. Pages call back through clickBack and mutual; MyWebViewClient
 * drives the progress bar and keeps navigation inside the WebView, and MyWebChromeClient swaps in
 * full-screen custom views while forcing landscape.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.login.LoginEvent;
import com.sellalia.utils.L;
import com.sellalia.utils.WebviewUrlUtils;
import com.sellalia.utils.rxjava.RxTimer;
import com.sellalia.widgetmodle.dialog.QlDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public final class WebViewActivity extends BaseActivity {

    private static final String logTag = WebViewActivity.class.getSimpleName();

    private TextView titleView;
    private TextView backButton;
    private TextView exitButton;
    private WebView webView;
    private ProgressBar progressBar;
    private String titleText;
    /**
     * Overwritten in initView by the "isHideTitle" extra, which is null when absent; only the
     * exact value "0" hides the title bar.
     */
    private String hideTitleFlag = "1";//"0"：隐藏标题栏
    private boolean showRecallView;//是否有撤回同意按钮

    private RelativeLayout titleBar;
    private FrameLayout contentContainer;
    /**
     * Name under which this activity is exposed to page scripts; a non-empty "javaScriptName"
     * extra replaces it.
     */
    private String javascriptName = "Android";

    @Override
    public void initView() {
        // Together with the show_recall_view extra, this agreement flag decides whether the
        // withdrawal button appears.
        boolean agree = app.spUtils.getBoolean("yinSiXieYiAndMianZe", false);
        if (clientId == 61) {
            //该券商使用单独的同意标志
            agree = app.spUtils.getBoolean("yinSiXieYiAndMianZe_CAIFU", false);
        }
        contentContainer = findViewById(R.id.mFrameLayout);
        webView = (WebView) findViewById(R.id.webview);
        titleBar = (RelativeLayout) findViewById(R.id.rl_title);
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (TextView) findViewById(R.id.tv_back);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        exitButton = findViewById(R.id.tv_withdraw_exit_app);
        try {
            getIntent().getIntExtra("from_which_page", -1);
            hideTitleFlag = getIntent().getStringExtra("isHideTitle");
            showRecallView = getIntent().getBooleanExtra("show_recall_view", false);
            //特定环境下不显示撤回同意按钮
            if ((app.environmentName == 1 || app.environmentName == 2) && clientId == 4) {
                showRecallView = false;
            }
            if (!StringUtils.isEmpty(getIntent().getStringExtra("javaScriptName"))) {
                javascriptName = getIntent().getStringExtra("javaScriptName");
            }
            titleText = getIntent().getStringExtra("title");
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        // Either condition hides the whole bar, back button included; a title with any other flag
        // value, null included, keeps it.
        if (TextUtils.isEmpty(titleText) || StringUtils.equals("0", hideTitleFlag)) {
            titleBar.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        }

        findViewById(R.id.tv_back).setOnClickListener(view -> finish());
        if (showRecallView && agree) {
            // clientId 49 and 220 keep the default button label and use the text_withdraw_exit_1
            // confirm label with their own message; every other client gets another label and
            // message with the text_withdraw_exit confirm label.
            String showText;
            String showTitle = "\u64a4\u56de\u540c\u610f";
            int finalTitle = R.string.text_withdraw_exit;
            if (clientId == 49) {
                finalTitle = R.string.text_withdraw_exit_1;
                showText = "\u786e\u5b9a\u64a4\u56de\u540c\u610f?";
            } else if (clientId == 220) {
                showText = "\u64a4\u56de\u540c\u610f,\u6211\u4eec\u4f1a\u540c\u65f6\u6ce8\u9500\u60a8\u7684\u624b\u673a\u53f7\u5e76\u9000\u51faAPP,\u65e0\u6cd5\u7ee7\u7eed\u4e3a\u60a8\u670d\u52a1";
                finalTitle = R.string.text_withdraw_exit_1;
            } else {
                showTitle = "\u64a4\u56de\u540c\u610f\u5e76\u9000\u51faAPP";
                showText = "\u64a4\u56de\u540c\u610f\u5e76\u9000\u51faAPP,\u6211\u4eec\u65e0\u6cd5\u518d\u4e3a\u60a8\u670d\u52a1";
            }
            exitButton.setText(showTitle);
            exitButton.setVisibility(View.VISIBLE);
            // finalTitle is reassigned in the branches above, so the lambda can't capture it;
            // these copies are captured instead.
            String finalShowText = showText;
            int finalFinalTitle = finalTitle;
            exitButton.setOnClickListener(view -> {
                QlDialog.Builder builder = new QlDialog.Builder(this, finalShowText);
                builder.setMessageColor(getResources().getColor(R.color.ql_text_main));
                builder.setCancelable(false);
                builder.setPositiveTextColor(getResources().getColor(R.color.btn_blue_normal));
                builder.setNegativeTextColor(getResources().getColor(R.color.btn_blue_normal));
                builder.setPositiveText(finalFinalTitle);
                builder.setNegativeText(R.string.text_continue_use);
                // login_privacy_checked is cleared in every case; which agreement key is cleared
                // depends on the client below.
                builder.setPositiveListener(() -> {
                    app.spUtils.putBooleanNew("login_privacy_checked", false);
                    if (clientId == 61) {
                        app.spUtils.putBooleanNew("yinSiXieYiAndMianZe_CAIFU", false);
                    } else if (clientId == 220) {
                        // 有关联手机号时先去注销手机号
                        String phone = app.spUtils.getString("phone");
                        // With a stored phone the withdrawal continues on page index 1 with
                        // fromWhere 1 and returns here, leaving the agreement flag set and the app
                        // running.
                        if (!TextUtils.isEmpty(phone)) {
                            WriteOffOrModifyAssociatePhoneActivity.launch(this, 1, 1);
                            return;
                        } else {
                            app.spUtils.putBooleanNew("yinSiXieYiAndMianZe", false);
                        }
                    } else {
                        app.spUtils.putBooleanNew("yinSiXieYiAndMianZe", false);
                    }
                    // clientId 49 only closes this screen and posts a sticky LoginEvent(3), which
                    // a subscriber registered later still receives; others finish every activity
                    // of the task affinity and call ExitApp 200 ms later.
                    if (clientId == 49) {
                        EventBus.getDefault().postSticky(new LoginEvent(3));
                        finish();
                    } else {
                        finishAffinity();
                        RxTimer.timer(200, () -> app.ExitApp());
                    }
                });
                builder.show();
            });
        }

        initWebView();
    }

    @Override
    protected void setContentLayout(Bundle bundle) {
        setContentView(R.layout.ql_activity_webview_new);
        // initView runs here, right after setContentView, because it looks up views from this
        // layout.
        initView();
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    private void initWebView() {
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());
        WebSettings settings = webView.getSettings();
        //支持javascript
        settings.setJavaScriptEnabled(true);
        //启用支持ViewPort属性
        settings.setUseWideViewPort(true);
        //缩放至屏幕大小
        settings.setLoadWithOverviewMode(true);
        //设置是否支持缩放
        settings.setSupportZoom(true);
        //设置内置的缩放控件。
        settings.setBuiltInZoomControls(true);
        //隐藏缩放控件
        settings.setDisplayZoomControls(false);
        //设置是否允许访问文件数据
        settings.setAllowFileAccess(false);
        //允许JS自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持自动加载图片
        settings.setLoadsImagesAutomatically(true);
        //设置编码格式
        settings.setDefaultTextEncodingName("utf-8");
        //开启DOM
        settings.setDomStorageEnabled(true);
        // Limit of 8 * 1024 * 1024 = 8,388,608 bytes for the application cache.
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        //不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //加载网页
        webView.addJavascriptInterface(this, javascriptName);
        // The interface is registered before loadUrl, so the first page can already call it.
        try {
            webView.loadUrl(getIntent().getStringExtra("url"));//需要加载的url
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        WebviewUrlUtils.removeJavascriptInterface(webView);
        WebviewUrlUtils.setMixedContentMode(webView);
    }

    //js回调，关闭本页面
    @JavascriptInterface
    public void clickBack() {
        // JavascriptInterface methods are invoked on a WebView background thread, not the main
        // thread.
        finish();
    }

    //接收登录信息
    @JavascriptInterface
    public void mutual() {
        //取出用户登录信息
        AccountInfo.BasicInfo baseInfo = app.qqAccountInfo.mBasicInfo;
        // Reads the account and password already held in app.qqAccountInfo; a null mBasicInfo
        // throws here, on the bridge thread.
        String accout = baseInfo.ZJZH;
        String password = baseInfo.PassWord;
        //异步调用js登录
        // Only a page of the host this screen was opened with gets them, quoted as script strings.
        runOnUiThread(() -> {
            // getUrl and evaluateJavascript must run on the UI thread, hence the post.
            // JSONObject.quote wraps each value in double quotes and escapes quotes and
            // backslashes, e.g. ab"c becomes "ab\"c".
            if (TextUtils.equals(Uri.parse(webView.getUrl()).getHost(), Uri.parse(getIntent().getStringExtra("url")).getHost())) {
                webView.evaluateJavascript("setUserInfo(" + JSONObject.quote(accout) + "," + JSONObject.quote(password) + ")", null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Delivered only when the activity handles orientation changes itself; landscape hides the
        // title bar and goes full screen, portrait shows the bar and leaves full screen.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: //横屏
                titleBar.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT: //竖屏
                titleBar.setVisibility(View.VISIBLE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            default:
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first; only when there is none does the base class
        // handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            L.i(logTag, "onPageStarted=" + url);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView and reported as handled, so navigation
            // never passes to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Shown once a page finishes, while the progress bar shown in onPageStarted is hidden.
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only when getQSIDFromMIniFile returns 61 and contentContainer holds exactly three
            // children is the third one (index 2) hidden.
            if (app.getQSIDFromMIniFile() == 61) {
                if (contentContainer.getChildCount() == 3) {
                    contentContainer.getChildAt(2).setVisibility(View.GONE);
                }
            }
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        /**
         * The full-screen view currently shown, or null; only one is shown at a time.
         */
        private View customView;
        private WebChromeClient.CustomViewCallback customViewCallback;

        /**
         * 全屏显示
         */

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // A second request while one is showing is refused by telling its callback at once
            // that the view is hidden.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            contentContainer.addView(customView);
            customViewCallback = callback;
            webView.setVisibility(View.GONE);
            // Forcing landscape also reaches the landscape branch of onConfigurationChanged when
            // the activity handles that change itself.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        /**
         * 退出全屏显示
         */

        @Override
        public void onHideCustomView() {
            // The WebView is restored even when no custom view was recorded.
            webView.setVisibility(View.VISIBLE);
            if (customView == null) {
                return;
            }
            customView.setVisibility(View.GONE);

            contentContainer.removeView(customView);
            // The callback is told before the field is cleared, and clearing it lets the next
            // onShowCustomView accept a new view.
            customViewCallback.onCustomViewHidden();
            customView = null;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onHideCustomView();
        }
    }
}
