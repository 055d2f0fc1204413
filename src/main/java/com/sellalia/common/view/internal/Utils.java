package com.sellalia.common.view.internal;

public class Utils {

    /**
     * The largest value of a non-empty array.
     */
    public static int getMaxValue(int[] values) {
        int max = values[0];
        for (int value : values) {
            max = Math.max(max, value);
        }
        return max;
    }
}
