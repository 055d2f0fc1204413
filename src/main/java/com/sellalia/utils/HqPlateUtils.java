/*
 * Chooses a Chinese plate title from a market number and category type, defaulting to the
 * Shanghai-Shenzhen title; checks run in order, so markets 43 and 45 are tested before the fund,
 * index and option rules.
 */
package com.sellalia.utils;

import com.sellalia.stockmarket.SM_Define;

public class HqPlateUtils {
    public static String getHqPlateConfigTitle(int market, int categoryType, String subType) {
        String title = "沪深";
        if (market == 43 || market == 45) {
            title = market == 45 ? "深证债券" : "债券";
            // Within those two markets, a delisted classification switches to the pledged repo
            // title.
            if (SM_Define.isDelisted(market, categoryType)) {
                title = market == 45 ? "深证质押式回购" : "上证质押式回购";
            }
        } else if ((HqUtil.isgp(market) && categoryType == 5) || ((market == 3 && (categoryType == 18 || categoryType == 19 || categoryType == 20)))) {
            title = "基金";
        } else if (categoryType == 1 && (market == 1 || market == 2 || market == 3 || market == 10 || market == 20)) {
            title = "指数";
        } else if (market != 1 && market != 2 && HqUtil.isQq(market)) {
            title = "期权";
        }
        return title;
    }
}
