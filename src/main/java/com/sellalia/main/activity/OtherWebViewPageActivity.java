/*
 * Displays the "url" extra in a WebView with JavaScript and DOM storage on, and keeps link
 * navigation inside the view. The title bar depends on the extras: "display_nav" = "Yes" shows
 * back with a blank title, a non-empty "title" shows that title, and otherwise the bar is hidden.
 * Page titles replace the text only when no "title" extra was given. The chrome client swaps the
 * WebView for a page's fullscreen view in landscape and restores it in portrait, and
 * onConfigurationChanged sets the matching window flags. Page script can call openqlwebview
 * through the "android" bridge, and onDestroy tears the WebView down.
 */
package com.sellalia.main.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.L;
import com.sellalia.utils.PageUtils;
import com.sellalia.utils.WebviewUrlUtils;

public final class OtherWebViewPageActivity extends BaseActivity implements View.OnClickListener{

	private WebView webView;
	private FrameLayout container;
	private RelativeLayout titleBar;
	private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private TextView backView;
    private TextView titleView;
    /**
     * Holds the "title" extra or stays empty. It decides whether page titles may replace the text
     * and which opener openqlwebview uses.
     */
    private String title = "";
    /**
     * Set to "Yes" only when the "display_nav" extra is "Yes"; empty otherwise.
     */
    private String displayNav = "";

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_webview_1);
    }

    @Override
    protected void initView() {
        titleBar = (RelativeLayout) findViewById(R.id.rl_title);
        webView = (WebView) findViewById(R.id.webview);
		backView = (TextView) findViewById(R.id.tv_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		container = (FrameLayout) findViewById(R.id.frameLayout);
		backView.setOnClickListener(this);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {
		if (getIntent() == null) return;
		String isDispalyNavigationBar = getIntent().getStringExtra("display_nav");
		// A missing extra counts as "No", which leads to the "title" branch.
		isDispalyNavigationBar = isDispalyNavigationBar == null ? "No" : isDispalyNavigationBar;
		if (!TextUtils.isEmpty(isDispalyNavigationBar) && "Yes".equals(isDispalyNavigationBar)) {
			displayNav = isDispalyNavigationBar;
			backView.setVisibility(View.VISIBLE);
			titleView.setText(" ");
        } else {
            String title = getIntent().getStringExtra("title");
            if (!TextUtils.isEmpty(title)) {
                backView.setVisibility(View.VISIBLE);
                titleView.setText(title);
                this.title = title;
            } else {
                titleBar.setVisibility(View.GONE);
            }
        }
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {//防止打开外部浏览器
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in the same view and returning true keeps every link inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}
		});

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        //自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //设置支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
		String webUrl = getIntent().getStringExtra("url");
		webView.loadUrl(webUrl);
		// Page script reaches openqlwebview under the name "android"; onDestroy removes it again.
		webView.addJavascriptInterface(this, "android");//添加js监听 这样html就能够调用客户端的方法了

		// 全屏播放视频时切换自定义视图
        WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public void onHideCustomView() {
                webView.setVisibility(View.VISIBLE);
                if (webView.getParent() == null) {
                    container.addView(customView);
                }
                if (customView == null) {
                    return;
                }
                customView.setVisibility(View.GONE);
                container.removeView(customView);
                // The WebView is notified before the field is cleared, so a later onShowCustomView
                // is accepted.
                customViewCallback.onCustomViewHidden();
                customView = null;
                // Returning to portrait triggers onConfigurationChanged, which clears the
                // fullscreen flag.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//显示竖屏的UI
                titleBar.setVisibility(View.VISIBLE);
				super.onHideCustomView();
            }

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (titleView != null && TextUtils.isEmpty(OtherWebViewPageActivity.this.title)) {
					titleView.setText(TextUtils.isEmpty(title) ? "" : title);
				}
			}

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // A second show request while a custom view is active is refused at once through
                // its callback.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

				// The new view's current parent is emptied, because a View that still has a parent
				// cannot be added to container.
				FrameLayout chidV = (FrameLayout) view.getParent();
				if (chidV != null) {
					chidV.removeAllViews();
				}

                customView = view;
                webView.setVisibility(View.GONE);
                container.addView(customView);
                customViewCallback = callback;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置横屏的UI
                titleBar.setVisibility(View.GONE);
            }

        };
        webView.setWebChromeClient(webChromeClient);
		WebviewUrlUtils.removeJavascriptInterface(webView);
		WebviewUrlUtils.setMixedContentMode(webView);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_back) {// 返回图标 结束Activity
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only portrait and landscape change the window flags; other orientations leave the window
		// as it is.
		switch (newConfig.orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				//切换成竖屏
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//使用非全屏显示
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);//取消全屏设置
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				//切换成横屏
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);//不取消全屏设置
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//使用全屏显示
				break;
		}
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before destroy, as WebView.destroy expects.
        // Loading about:blank and dropping the bridge clear page state first.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.getSettings().setDomStorageEnabled(false);
            webView.clearHistory();
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.removeJavascriptInterface("android");
            // A failure in destroy is only logged, so the activity still finishes tearing down.
            try {
                webView.destroy();
            } catch (Throwable ex) {
				L.e(ex.getMessage());
            }
        }
    }

	/**
	 * Called on a JavaScript thread, so the work is posted to the UI thread. The path is appended
	 * to the configured base web URL. The opener reuses the extra title if there was one, else
	 * uses nav-bar style "Yes" when displayNav is set, else a blank " " title.
	 */
	@JavascriptInterface
	public void openqlwebview(final String url) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (title != null && title.length() > 0) {
					PageUtils.openUrlPageInOrtherWebview(context, title,
							QlMobileApp.getInstance().mConfigInfo.getWebUrl() + url, false);
				} else if (!TextUtils.isEmpty(displayNav) && "Yes".equals(displayNav)) {
					PageUtils.openUrlPageForNavigationBarStyle(context, "Yes",
							QlMobileApp.getInstance().mConfigInfo.getWebUrl() + url);
				} else {
					PageUtils.openUrlPageInOrtherWebview(context, " ",
							QlMobileApp.getInstance().mConfigInfo.getWebUrl() + url, false);
				}
			}
		});
	}


}
