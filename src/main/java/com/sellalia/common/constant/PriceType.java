/*
 * Maps a numeric price-type code, with a trade-unit value, to a default scale number, and tests
 * whether a code is in a special set. Both are static lookups that keep no state.
 */
package com.sellalia.common.constant;

public class PriceType {

    /**
     * 获取缺省价位
     */
    public static int getPriceScale(int nPriceType, int nTradeUnit) {
        // Codes 1 to 4 depend on the trade unit: a unit of 1 gives 1 and any other unit gives 0.
        switch (nPriceType) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (nTradeUnit == 1) {
                    return 1;
                } else {
                    return 0;
                }
            case 6:
                return 2;
            case 7:
                return 4;
            case 8:
            case 9:
                return 3;
            case 5:
            case 10:
            case 11:
            case 12:
            case 13:
                return 1;
        }
        // Reached only when the first switch matched nothing. Codes 20 to 24 give 6 to 10, and any
        // other code gives 0.
        switch (nPriceType) {
            case 20:
                return 6;
            case 21:
                return 7;
            case 22:
                return 8;
            case 23:
                return 9;
            case 24:
                return 10;
        }
        return 0;
    }

    /**
     * True for codes 6 to 13 and 20 to 24. Codes 1 to 5 and all unlisted values are false.
     */
    public static boolean isSpecialPriceType(int nPriceType) {
        switch (nPriceType) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                return true;
            default:
                return false;
        }
    }
}
