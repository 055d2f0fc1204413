/*
 * Maps a numeric market code onto one of the four market categories declared as constants here.
 */
package com.sellalia.utils;

/**
 * 按市场代码区分股票所属市场类别
 */
public class SelfCodeUtils {

    /**
     * 其他市场
     */
    public static final int STOCK_OTHER = 0;

    /**
     * 沪深市场
     */
    public static final int STOCK_HS = 1;

    /**
     * 港股市场
     */
    public static final int STOCK_HK = 2;

    /**
     * 美股市场
     */
    public static final int STOCK_US = 3;

    public SelfCodeUtils() {
    }

    /**
     * Checks run in order HK, then US, then HS: codes 3, 12, 13, 14, 15, 17 and 21 give STOCK_HK;
     * 5, 6, 10 and 16 give STOCK_US; 1, 2, 4, 7, 9, 18, 19, 20 and 100 give STOCK_HS; any other
     * code, e.g. 8, gives STOCK_OTHER.
     */
    public static int getStokType(int market) {
        if(market != 3 && market != 12 && market != 13 && market != 14 && market != 15 && market != 17 && market != 21) {
            if(market != 5 && market != 6 && market != 10 && market != 16) {
                if(market != 1 && market != 2 && market != 4 && market != 7 && market != 9 && market != 18 && market != 19 && market != 20 && market != 100) return STOCK_OTHER;
                else return STOCK_HS;
            } else {
                return STOCK_US;
            }
        } else {
            return STOCK_HK;
        }
    }
}
