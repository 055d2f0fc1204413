/*
 * Static launchers for screens and web pages. Each returns without action when the context is
 * null, and each URL method also does so for an empty or null URL. Most in-app web launchers set
 * title and url extras plus isHideTitle, which is "0" when isShowTitle is true and "1" otherwise.
 * They pass the Intent through HqUtil.getIntent before starting it. openUrlToBrowser instead hands
 * the URL to whichever app can view it.
 */
package com.sellalia.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sellalia.common.bean.StockCfgInfo;
import com.sellalia.main.activity.CordovaWebViewActivity;
import com.sellalia.main.activity.OtherWebViewPageActivity;
import com.sellalia.main.activity.WebViewActivity;
import com.sellalia.router.ARouterUtils;

public class PageUtils {
    private static final String TAG = PageUtils.class.getSimpleName();

    public static void enterPage(Context context, Class clazz) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent();
        // clazz must be an Activity declared for this app, or startActivity cannot resolve it.
        intent.setClass(context, clazz);
        context.startActivity(intent);
    }

    public static void enterListPage(Context context, StockCfgInfo stockCfgInfo) {
    }

    public static void enterPrivacy(Context context, Class clazz, String label) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, clazz);
        intent.putExtra("label", label);
        context.startActivity(intent);
    }

    public static void openUrlPage(Context context, String title, String url, boolean isShowTitle) {
        if (context == null || TextUtils.isEmpty(url)) return;

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // The receivers (WebViewActivity, CordovaWebViewActivity) hide the title bar on "0": isShowTitle
        // true is for pages that show their own title and close through the JavaScript clickBack.
        intent.putExtra("isHideTitle", isShowTitle ? "0" : "1");
        HqUtil.getIntent(intent);
        L.i(TAG, "url-->" + url);
        context.startActivity(intent);
    }

    public static void openUrlPageForNavigationBarStyle(Context context, String title, String url) {
        if (context == null || TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(context, OtherWebViewPageActivity.class);
        // The title goes under "display_nav" instead of "title", and no isHideTitle flag is set.
        intent.putExtra("display_nav", title);
        intent.putExtra("url", url);
        HqUtil.getIntent(intent);
        L.i(TAG, "url-->" + url);
        context.startActivity(intent);
    }
    public static void openUrlPageInOrtherWebview(Context context, String title, String url, boolean isShowTitle) {
        if (context == null || TextUtils.isEmpty(url))
            return;
        Intent intent;
        // Routing tests for the substring "http:", so an https address or a relative path opens in
        // CordovaWebViewActivity and only a plain http address opens in OtherWebViewPageActivity.
        if(url.indexOf("http:")==-1) {
            intent = new Intent(context, CordovaWebViewActivity.class);
        }else{
            intent = new Intent(context, OtherWebViewPageActivity.class);
        }
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("isHideTitle", isShowTitle ? "0" : "1");
        HqUtil.getIntent(intent);
        L.i(TAG, "url-->" + url);
        context.startActivity(intent);
    }

    public static void openUrlPageZhht(Context context, String title, String url, boolean isShowTitle) {
        if (context == null || TextUtils.isEmpty(url))
            return;
        // Same "http:" test as openUrlPageInOrtherWebview. A plain http address is not started
        // here; it goes with title, url and isShowTitle to the service ARouterUtils returns,
        // wrapped in MyOptional.
        if(!url.contains("http:")) {
            Intent intent = new Intent(context, CordovaWebViewActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            intent.putExtra("isHideTitle", isShowTitle ? "0" : "1");
            HqUtil.getIntent(intent);
            context.startActivity(intent);
        }else{
            MyOptional.ofNullable(ARouterUtils.getQqZhhtService())
            .ifPresent( action -> action.enteQQBatchPage(context, title, url, isShowTitle));
        }
    }

    public static void openUrlToBrowser(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) return;

        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. If no installed app
        // can view the URI, startActivity throws ActivityNotFoundException.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        context.startActivity(intent);
    }

    public static void openUrlPage(Context context, String title, String url, boolean isShowTitle, boolean isShowRecallView) {
        if (context == null || TextUtils.isEmpty(url)) return;

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("isHideTitle", isShowTitle ? "0" : "1");
        // Adds a boolean show_recall_view extra to the extras of the four-argument openUrlPage.
        intent.putExtra("show_recall_view", isShowRecallView);
        HqUtil.getIntent(intent);
        L.i(TAG, "url-->" + url);
        context.startActivity(intent);
    }

    public static void openUrlPage(Context context, String title, String url, boolean isShowTitle, String javaScriptName) {
        if (context == null || TextUtils.isEmpty(url)) return;

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("isHideTitle", isShowTitle ? "0" : "1");
        intent.putExtra("javaScriptName", javaScriptName);
        HqUtil.getIntent(intent);
        L.i(TAG, "url-->" + url);
        context.startActivity(intent);
    }

    public static void openUrlPage(Context context, String title, String url, int fromWhichPage) {
        if (context == null || TextUtils.isEmpty(url)) return;

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // This overload sends from_which_page and sets no isHideTitle flag.
        intent.putExtra("from_which_page", fromWhichPage);
        HqUtil.getIntent(intent);
        L.i(TAG, "url-->" + url);
        context.startActivity(intent);
    }

}
