/*
 * Holds one process-wide weak reference to the most recently set Activity. getActivity returns
 * null if none was set or once that activity has been garbage-collected.
 */
package com.sellalia.common.service;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityManagerUtil {
    private static final ActivityManagerUtil instance = new ActivityManagerUtil();
    private WeakReference<Activity> activityRef;

    private ActivityManagerUtil() {
    }

    public static ActivityManagerUtil getInstance() {
        return instance;
    }

    public Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }
}
