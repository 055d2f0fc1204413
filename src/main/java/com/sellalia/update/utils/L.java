/*
 * Static helpers that write a message to the Android log, each preceded by a separator line at the
 * same level and tag; logError always uses the fixed tag SkinLoader.
 */
package com.sellalia.update.utils;

import android.util.Log;

public class L {

    public static void logError(String msg) {
        String TAG = "SkinLoader";
        Log.e(TAG, "________________________________________________________");
        Log.e(TAG, msg);
    }

    public static void logTaggedInfo(String TAG, String msg) {
        Log.i(TAG, "________________________________________________________");
        Log.i(TAG, msg);
    }

    public static void logTaggedError(String TAG, String msg) {
        Log.e(TAG, "________________________________________________________");
        Log.e(TAG, msg);
    }

}
