/*
 * Lenient string-to-number conversions that return 0 on empty or malformed input, plus a
 * percentage-change helper and a lookup from a byte code to a price multiplier.
 */
package com.sellalia.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ValueOfUtils {
    public static Double doubleValueof(String str) {
        try {
            return Double.valueOf(TextUtils.isEmpty(str) ? "0" : str);
        } catch (Throwable e) {
        }
        return 0.0d;
    }

    /**
     * Parses as a double and truncates toward zero, so "12.9" gives 12 and "-3.7" gives -3.
     */
    public static int intValueof(String str) {
        try {
            return Double.valueOf(TextUtils.isEmpty(str) ? "0" : str).intValue();
        } catch (Throwable e) {
        }
        return 0;
    }

    public static float floatValueof(String str) {
        try {
            return Float.parseFloat(TextUtils.isEmpty(str) ? "0" : str);
        } catch (Throwable e) {
        }
        return 0f;
    }

    /**
     * Percentage change of fretu over sup, rounded half up to one decimal: fretu 11 and sup 10
     * give 1 / 10 * 100 = 10.0; sup 0 returns 0.
     */
    public static double getPrecent(double fretu, double sup) {
        if (sup != 0) {
            if (fretu == sup) {
                return 0;
            }
            double fgain = fretu - sup;
            BigDecimal bigDecimal = BigDecimal.valueOf(fgain / sup * 100);
            cn.seldato.skin.manager.util.L.logInfo("a=" + fretu + ",---b=" + sup);
            return bigDecimal.setScale(1, RoundingMode.HALF_UP).doubleValue();
        }
        return 0;
    }

    /**
     * Codes 1 to 3 give 10, 100 and 1000; 4 and every other value give 10000.
     */
    public static long strPriceMultiple(Byte price) {
        if (price == (byte) 1) {
            return 10;
        } else if (price == (byte) 2) {
            return 100;
        } else if (price == (byte) 3) {
            return 1000;
        } else if (price == (byte) 4)
            return 10000;
        return 10000;
    }
}
