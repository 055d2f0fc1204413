package com.sellalia.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;

import java.lang.reflect.Field;

/**
 * Android 8.0 refuses a fixed orientation for a translucent or floating activity (it throws
 * "Only fullscreen opaque activities can request orientation"); these let such activities start.
 */
public final class UIUtils {

    private UIUtils() {
    }

    public static boolean isTranslucentOrFloating(Activity activity) {
        // obtainStyledAttributes needs the attributes in ascending id order.
        TypedArray ta = activity.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        try {
            return ta.getBoolean(0, false) || ta.getBoolean(1, false);
        } finally {
            ta.recycle();
        }
    }

    /** Clears the orientation the manifest asks for, so that the activity can start. */
    public static void fixOrientation(Activity activity) {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } catch (Exception e) {
            L.e(e.toString());
        }
    }
}
