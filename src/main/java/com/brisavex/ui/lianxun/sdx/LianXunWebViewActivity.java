/*
 * Shows the protocol.html page bundled in the app assets in a WebView, with JavaScript enabled and
 * file access disabled. The message and init hooks do nothing.
 */
package com.brisavex.ui.lianxun.sdx;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;
import com.sellalia.utils.WebviewUrlUtils;

public class LianXunWebViewActivity extends BaseActivity {
    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_webview);
    }
    @Override
    protected void initView() {
        WebView myWebView = (WebView) findViewById(R.id.my_webview);
        WebSettings webSettings = myWebView.getSettings();

        // 设置Web视图
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);// 禁止访问文件
        myWebView.loadUrl("file:///android_asset/protocol.html");//加载本地的html

        // Called after loadUrl on the same WebView. Any effect it has applies to the view already
        // loading the asset page.
        WebviewUrlUtils.removeJavascriptInterface(myWebView);

        // 解决混合加载内容问题
        WebviewUrlUtils.setMixedContentMode(myWebView);
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initParams() {

    }
}
