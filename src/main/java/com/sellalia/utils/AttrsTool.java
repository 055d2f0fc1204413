/*
 * Reads custom XML attributes from an AttributeSet, always looking them up in the single NAMESPACE
 * constant. Each typed getter forwards to the matching AttributeSet method, which returns the
 * given default when the attribute is absent.
 */
package com.sellalia.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Description: 获取自定义属性工具类
 */

public class AttrsTool {

    private static final String NAMESPACE = "http://schemas.android.com/android/qlres";


    public static int getColor(Context context, AttributeSet attrs, String resId) {
        return getColor(context, attrs, resId, 0);
    }

    public static int getColor(Context context, AttributeSet attrs, String resId, int def) {
        int color = 0;
        try {
            // Resolves the attribute to a resource id and then to a color. An absent attribute
            // with def 0, a 0 id or any exception all give 0, and a non-zero def is treated as a
            // resource id.
            int ret = attrs.getAttributeResourceValue(NAMESPACE, resId, def);
            if (ret != 0) {
                color = context.getResources().getColor(ret);
            }
        } catch (Exception e) {
            L.e("TAG","Exception------->getColor:"+e.toString());

        }
        return color;
    }

    public static int getResId(AttributeSet attrs, String resId, int def) {
        return attrs.getAttributeResourceValue(NAMESPACE, resId, def);
    }

    public static int getResId(AttributeSet attrs, String resId) {
        return getResId(attrs, resId, 0);
    }

    public static int getInteger(AttributeSet attrs, String resId) {
        return getInteger(attrs, resId, 0);
    }
    public static int getInteger(AttributeSet attrs, String resId, int def) {
        return attrs.getAttributeIntValue(NAMESPACE, resId, def);
    }

    public static String getString(AttributeSet attrs, String resId) {
        return attrs.getAttributeValue(NAMESPACE, resId);
    }

    public static boolean getBoolean(AttributeSet attrs, String resId) {
        // Booleans default to true when the attribute is missing.
        return getBoolean(attrs, resId, true);
    }
    public static boolean getBoolean(AttributeSet attrs, String resId, boolean def) {
        return attrs.getAttributeBooleanValue(NAMESPACE, resId, def);
    }

    public static float getFloat(AttributeSet attrs, String resId, float defValue) {
        return attrs.getAttributeFloatValue(NAMESPACE, resId, defValue);
    }
}
