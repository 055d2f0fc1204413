/*
 * Maps a filter index to the Chinese label for an option contract filter: moneyness, call or put
 * type, activity level, or expiry month. Each method starts from the 全部 (all) label, so any index
 * outside its cases, such as -1, yields that label.
 */
package com.sellalia.utils;

/**
 * 合约筛选条件名称工具类
 */
public class HybjFilterUtils {

    /**
     * Indexes 0 to 5 run from deep in-the-money to deep out-of-the-money.
     */
    public static String byKeyGetHyXsd(int index) {
        String hyXsd = "全部";
        switch (index) {
            case 0:
                hyXsd = "深实值";
                break;
            case 1:
                hyXsd = "中实值";
                break;
            case 2:
                hyXsd = "浅实值";
                break;
            case 3:
                hyXsd = "浅虚值";
                break;
            case 4:
                hyXsd = "中虚值";
                break;
            case 5:
                hyXsd = "深虚值";
                break;
        }
        return hyXsd;
    }

    /**
     * Index 0 is call and index 1 is put.
     */
    public static String byKeyGetHyType(int index) {
        String hyHyd = "全部";
        switch (index) {
            case 0:
                hyHyd = "认购";
                break;
            case 1:
                hyHyd = "认沽";
                break;
        }
        return hyHyd;
    }

    /**
     * Indexes 0 to 2 run from very active to inactive.
     */
    public static String byKeyGetHyHyd(int index) {
        String hyHyd = "全部";
        switch (index) {
            case 0:
                hyHyd = "非常活跃";
                break;
            case 1:
                hyHyd = "较活跃";
                break;
            case 2:
                hyHyd = "不活跃";
                break;
        }
        return hyHyd;
    }

    /**
     * Indexes 0 to 3 cover the current month, next month, next quarter and the quarter after.
     */
    public static String byKeyGetHyDate(int index) {
        String date = "全部";
        switch (index) {
            case 0:
                date = "当月";
                break;
            case 1:
                date = "下月";
                break;
            case 2:
                date = "下季";
                break;
            case 3:
                date = "隔季";
                break;
        }
        return date;
    }

}
