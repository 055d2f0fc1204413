/*
 * Stand-in for Bugly's crash reporting (com.tencent.bugly): a crash-reporting service, not rebuilt. The
 * served package reports to its own servers, which runs and tests here must not dial; crashes are kept
 * by the app's own CrashHandler.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public final class CrashReport {

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("CrashReport", "crash reporting for " + appId + " stays on this device");
    }
}
