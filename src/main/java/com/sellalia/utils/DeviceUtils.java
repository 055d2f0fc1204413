package com.sellalia.utils;

import android.content.Context;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** Display width in pixels. */
    public static int deviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Display height in pixels. */
    public static int deviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
