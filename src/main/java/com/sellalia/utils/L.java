/*
 * Debug-only logging wrappers over android.util.Log, all writing under the fixed tag "TAG". Every
 * method except the eAlways ones first checks QlMobileApp.getInstance().getIsDebug(), so nothing
 * is logged through them when that flag is off. The one-argument forms also drop null or empty
 * messages, while the two-argument forms log the caller's label joined as label + "--->" +
 * message.
 */
package com.sellalia.utils;

import android.text.TextUtils;
import android.util.Log;

import com.sellalia.common.app.QlMobileApp;

public class L {

    private static final String TAG = "TAG";

    /**
     * The throw blocks instantiation even through reflection; the class is used only through its
     * static methods.
     */
    private L() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void v(final String message) {
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (!TextUtils.isEmpty(message))
                Log.v(TAG, message);
        }
    }

    public static void d(final String message) {
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (!TextUtils.isEmpty(message))
                Log.d(TAG, message);
        }
    }

    public static void i(final String message) {
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (!TextUtils.isEmpty(message))
                Log.i(TAG, message);
        }
    }

    public static void e(final String message) {
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (!TextUtils.isEmpty(message))
                Log.e(TAG, message);
        }
    }

    /**
     * Skips both the debug flag and the empty-message check.
     */
    public static void eAlways(final String message) {
        Log.e(TAG, message);
    }

    /**
     * String concatenation turns a null label or message into the text "null", so these forms
     * still log, e.g. w("Net", null) logs "Net--->null".
     */
    public static void w(final String tag, final String message) {
        if (QlMobileApp.getInstance().getIsDebug())
            Log.w(TAG, tag + "--->" + message);
    }

    public static void eAlways(final String tag, final String message) {
        Log.e(TAG, tag + "--->" + message);
    }

    public static void d(final String tag, final String message) {
        if (QlMobileApp.getInstance().getIsDebug())
            Log.d(TAG, tag + "--->" + message);
    }

    public static void e(final String tag, final String message) {
        if (QlMobileApp.getInstance().getIsDebug())
            Log.e(TAG, tag + "--->" + message);
    }

    public static void i(final String tag, final String message) {
        if (QlMobileApp.getInstance().getIsDebug())
            Log.i(TAG, tag + "--->" + message);
    }

    public static void v(final String tag, final String message) {
        if (QlMobileApp.getInstance().getIsDebug())
            Log.v(TAG, tag + "--->" + message);
    }


}
