// Stand-in for com.thefinestartist.utils.log.LogUtil, which no registry serves: it writes to
// Android's log.
package com.thefinestartist.utils.log;

import android.util.Log;

public final class LogUtil {
    private static final String TAG = "LogUtil";

    private LogUtil() {
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
