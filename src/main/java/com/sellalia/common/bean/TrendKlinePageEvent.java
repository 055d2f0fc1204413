/*
 * Carries which chart tab is selected as a subIndex from the INDEX_ constants, 0 for the trend
 * view through 6 for the set tab, plus an optional k-line name.
 */
package com.sellalia.common.bean;

public class TrendKlinePageEvent {
    public static final int INDEX_TREND = 0;
    public static final int INDEX_KLINE_DAY = 1;
    public static final int INDEX_KLINE_WEEK = 2;
    public static final int INDEX_KLINE_MONTH = 3;
    public static final int INDEX_KLINE_YEAR = 4;
    public static final int INDEX_KLINE_MORE = 5;
    public static final int INDEX_KLINE_SET = 6;

    public int subIndex;// 选择的是：分时（0），日，周(2)，月(3)，年(4)，多日(5)，选择(6)
    public String klineName;

    public TrendKlinePageEvent(int subIndex) {
        this.subIndex = subIndex;
    }

    /**
     * The one-argument constructor leaves klineName null; this one also records a name for the
     * k-line choice.
     */
    public TrendKlinePageEvent(int subIndex, String klineName) {
        this.subIndex = subIndex;
        this.klineName = klineName;
    }


}
