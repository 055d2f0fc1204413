/*
 * Builds WebView URLs for a stock's detail pages and adjusts WebView settings. getUrlWithViewType
 * picks a builder by market type. Markets 1 and 2 use the aStocks page path, or hash routes on the
 * Cordova start URL for the interaction and abnormal-reason views. Markets 3 and 17 use hkStocks
 * pages, 16 uses start-URL hash routes, and any other market falls back to aStocks. Every builder
 * ends inside a query string, so later options are joined with &.
 */
package com.sellalia.utils;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sellalia.common.app.QlMobileApp;

import org.apache.cordova.Config;

/**
 * 手机端webview打开用户可选的各种url的jump类
 */

public final class WebviewUrlUtils {

    public final static String HS_SUFFIX = "aStocks/";

    public final static String HK_SUFFIX = "hkStocks/";

    private static String appendStockHdSuffix(String stockCode, int market) {
        // This is a hash route on the Cordova start URL, and the view type is not part of it.
        return Config.getStartUrl() + "" + "#/interaction?" + "market=" + market
                + "&code=" + stockCode;
    }
    /**
     * 拼接异常原因ybjx网址
     */
    private static String appendStockybjx(String stockCode, String stockName, int market) {
        return Config.getStartUrl() + "" + "#/searchYjbg?" + "code=" + stockCode
                + "&stockname=" + stockName + "&market=" + market + "&showbar=0";
    }

    /**
     * url拼接单独抽出来的方法
     *
     * @param view          菜单的 viewType,1-个股资讯，3-个股公告，4-技术线图，5-个股F10
     * @param chartIndexFar 拼到 _m 参数的值
     */
    private static String appendStockSuffix(int view, String stockCode, int chartIndexFar) {
        // The page name follows view: 1 news, 3 remind, 4 index, 5 page6; any other value adds no
        // page name.
        StringBuilder builder = new StringBuilder();
        builder.append(QlMobileApp.getInstance().mConfigInfo.getWebUrl()).append(HS_SUFFIX);
        switch (view) {
            case 1:
                builder.append("news");
                break;
            case 3:
                builder.append("remind");
                break;
            case 4:
                builder.append("index");
                break;
            case 5:
                builder.append("page6");
                break;
        }
        // _c carries the stock code exactly as passed, and _m carries the caller's chart value.
        builder.append(".html?" + "_c=" + stockCode + "&_m=" + chartIndexFar);
        return builder.toString();
    }

    /**
     * url拼接单独抽出来的方法
     *
     * @param view          菜单的 viewType,1-个股资讯，3-个股公告，4-技术线图，5-个股F10
     */
    private static String appendHKSuffix(int view, String stockCode, int chartIndexFar) {
        StringBuilder builder = new StringBuilder();
        builder.append(QlMobileApp.getInstance().mConfigInfo.getWebUrl()).append(HK_SUFFIX);
        switch (view) {
            case 1:
                builder.append("news");
                break;
            case 3:
                builder.append("remind");
                break;
            case 4:
                builder.append("index");
                break;
            case 5:
                builder.append("page6");
                break;
        }

        builder.append(".html?" + "_c=" + stockCode + "&_m=" + chartIndexFar);

        return builder.toString();
    }

    /**
     * US pages are hash routes on the start URL; view 3 has no case here, so no route name is
     * added.
     */
    private static String appendUSSuffix(int view, String stockCode, int chartIndexFar) {
        StringBuilder builder = new StringBuilder();
        builder.append(Config.getStartUrl());
        builder.append("#/");
        switch (view) {
            case 1:
                builder.append("usNewsList");
                break;
            case 4:
                builder.append("dsc");
                break;
            case 5:
                builder.append("finance");
                break;
        }
        builder.append("?_c=" + stockCode + "&_m=" + chartIndexFar);
        return builder.toString();
    }


    public static String getUrlWithViewType(int viewType, String stockCode, int marketType, int subType) {
        return getUrlWithViewType(viewType, stockCode, marketType, subType, "", false);
    }

    /**
     * 根据菜单以及stockcode和stocktype还有subType 获取url
     *
     * @param viewType      菜单的 viewType,1-个股资讯，3-个股公告，4-技术线图，5-个股F10，13-互动，14-异常原因
     * @param isBlackTheme  为true时追加黑色主题参数
     */
    public static String getUrlWithViewType(int viewType, String stockCode, int marketType, int subType, String stockName,boolean isBlackTheme) {
        // View 0 or an empty code returns an empty string and builds no URL.
        if (viewType == 0 || TextUtils.isEmpty(stockCode)) return "";
        String url;
        if (marketType == 1) {//market 1沪市 2深市
            if (viewType == 13) {//互动
                url = appendStockHdSuffix(stockCode, marketType);
            }else if (viewType == 14){//异常原因
                url = appendStockybjx(stockCode,stockName,marketType);
            }else {
                // Market 1 sends _m=0 and market 2 sends _m=1. Example: view 4 for market 1 gives
                // <webUrl>aStocks/index.html?_c=<code>&_m=0.
                url = appendStockSuffix(viewType, stockCode, 0);
            }
        } else if (marketType == 2) {
            if (viewType == 13) {//互动
                url = appendStockHdSuffix(stockCode, marketType);
            }else if (viewType == 14){//异常原因
                url = appendStockybjx(stockCode,stockName,marketType);
            }else {
                url = appendStockSuffix(viewType, stockCode, 1);
            }
        } else if(marketType ==3||marketType==17){
            // subType 11 maps to _m=5 and every other subType to _m=2; views 13 and 14 get no
            // special case for these markets.
            url = appendHKSuffix(viewType, stockCode, subType==11?5:2);
        } else if (marketType == 16) {
            // The market number itself, 16, becomes the _m value.
            url = appendUSSuffix(viewType, stockCode, marketType);
        } else {
            // Other markets reuse the aStocks pages, with their market number as _m.
            url = appendStockSuffix(viewType, stockCode, marketType);
        }

        if(isBlackTheme){
            // Every builder's URL already has a query part, so the theme flag is joined with &.
            url = url+"&_s=black ";
        }
        return url;
    }

    public static void setMixedContentMode(WebView webView) {
        // Mixed-content mode exists from API 21; compatibility mode lets an https page load some
        // http content, such as images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && webView != null) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//允许https加载http的图片
        }
    }

    public static void removeJavascriptInterface(WebView webView) {
        // A null WebView is ignored; otherwise each of the three named interfaces is removed.
        if (webView != null) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
    }
}
