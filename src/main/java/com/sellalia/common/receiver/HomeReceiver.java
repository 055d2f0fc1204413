/*
 * Marks the app as sent to the background when the system reports a home or recent-apps press, or
 * when the screen turns off. It does this by writing the current time and a background flag into
 * the shared Foreground singleton, so code that reads those fields sees the change.
 */
package com.sellalia.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sellalia.common.app.Foreground;
import com.sellalia.utils.L;

/**
 * Home键、最近任务键与熄屏监听
 */
public class HomeReceiver extends BroadcastReceiver {

    /**
     * Wall-clock time of the last background signal, written only in onReceive; being static, it
     * is shared by every receiver instance.
     */
    private static long homeKeyTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        L.i("HomeReceiver", "onReceive: action: " + action);
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            // android.intent.action.CLOSE_SYSTEM_DIALOGS
            String reason = intent.getStringExtra("reason");
            L.i("HomeReceiver", "reason: " + reason);
            // Any other reason for closing system dialogs is ignored; a null reason fails both
            // checks.
            if ("homekey".equals(reason)
                    || TextUtils.equals("recentapps", reason)) {
                //表示按了home键或最近任务键，程序到了后台
                homeKeyTime = System.currentTimeMillis();
                Foreground.getInstance().backgroundTime = homeKeyTime;
                Foreground.getInstance().inBackground = true;
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {  //锁屏
            // Screen off is treated exactly like a home press: same timestamp and same background
            // flag.
            L.i("HomeReceiver", "homekey");
            homeKeyTime = System.currentTimeMillis();
            Foreground.getInstance().backgroundTime = homeKeyTime;
            Foreground.getInstance().inBackground = true;
        }
    }
}
