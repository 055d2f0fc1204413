/*
 * Logging helpers that write each message to the Android log right after a separator line, under a
 * fixed tag unless the caller passes its own.
 */
package cn.seldato.skin.manager.util;

import android.util.Log;

public class L {

    /**
     * The separator and the message are two separate log calls at the same level, so both show up
     * when filtering by that level.
     */
    public static void logDebug(String msg) {
        Log.d("SkinLoader", "________________________________________________________");
        Log.d("SkinLoader", msg);
    }

    public static void logError(String msg) {
        Log.e("SkinLoader", "________________________________________________________");
        Log.e("SkinLoader", msg);
    }

    public static void logInfo(String msg) {
        Log.i("SkinLoader", "________________________________________________________");
        Log.i("SkinLoader", msg);
    }

    /**
     * These overloads let callers pick the tag, so their output can be filtered apart from the
     * default tag.
     */
    public static void logError(String tag, String msg) {
        Log.e(tag, "________________________________________________________");
        Log.e(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, "________________________________________________________");
        Log.i(tag, msg);
    }
}
