/*
 * Bridge exposed to page JavaScript in a WebView. A page can close the host Activity, or pass a
 * jump argument to an optional listener.
 */
package com.sellalia.jsapi;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class AndroidAndJsInterface {

    private Activity activity;
    private AndroidAndJsInterfaceListener listener;

    public interface AndroidAndJsInterfaceListener {
        void onPageJump(String arg);
    }

    public AndroidAndJsInterface(Activity activity) {
        this.activity = activity;
    }

    public AndroidAndJsInterface(Activity activity, AndroidAndJsInterfaceListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * JS调用 Android 返回
     */
    @JavascriptInterface
    public void clickBack() {
        if (activity != null)
            activity.finish();
    }

    @JavascriptInterface
    public void jumpToPage(String arg) {
        // Built with the one-argument constructor there is no listener, so the jump request is
        // dropped.
        if(listener != null)
            listener.onPageJump(arg);
    }
}
