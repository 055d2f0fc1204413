/*
 * Static checks that compare an integer menu or function type against fixed values. Only the first
 * check also looks at the market, through HqUtil.isgp, and it also needs menuType 10.
 */
package com.sellalia.manager;

import com.sellalia.utils.HqUtil;

public class HQmenuAuthManager {

    public static boolean isGpMenuAllowed(int market, int menuType) {
        return HqUtil.isgp(market) && menuType == 10;
    }

    public static boolean isMenuType9Or21(int gnType) {
        return gnType == 9 || gnType == 21;
    }

    public static boolean isMenuType20(int gnType) {
        return gnType == 20;
    }

    public static boolean isMenuType3(int gnType) {
        return gnType == 3;
    }

    /**
     * True for exactly eight values: 4, 6, 7 and 11 through 15, so 5, 8, 9 and 10 give false.
     */
    public static boolean isMenuTypeGroupA(int gnType) {
        return gnType == 4 || gnType == 6 || gnType == 7 || gnType == 11
                || gnType == 12 || gnType == 13 || gnType == 14 || gnType == 15;
    }

    public static boolean isMenuType18Or19(int gnType) {
        return gnType == 18 || gnType == 19;

    }

    public static boolean isMenuType16Or10(int gnType) {
        return gnType == 16 || gnType == 10;
    }
}
