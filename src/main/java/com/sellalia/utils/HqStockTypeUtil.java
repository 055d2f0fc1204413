package com.sellalia.utils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockInfo;

/**
 * 行情类目分类工具类
 */
public class HqStockTypeUtil {

    /**
     * 创业板股票
     *
     * @param marketNo
     * @param stockType
     * @return
     */
    public static boolean isCyb(int marketNo, int stockType) {
        boolean isCYB;
        // Only market 2 with type 8 or 21, and only while isKCB_CYBGG is set.
        isCYB = (marketNo == 2 && (stockType == 8 || stockType == 21) && QlMobileApp.getInstance().isKCB_CYBGG);
        return isCYB;
    }

    /**
     * 科创板
     *
     * @param marketNo
     * @param stockType
     * @return
     */
    public static boolean isKCB(int marketNo, int stockType) {
        // Only market 1 with type 22, and only while isKCB_CYBGG is set.
        return marketNo == 1 && stockType == 22 && QlMobileApp.getInstance().isKCB_CYBGG;
    }

    /**
     * 科创板 + 创业板股票
     *
     * @param marketNo
     * @param stockType
     * @return
     */
    public static boolean isKCB_CYB(int marketNo, int stockType) {
        if (isKCB(marketNo, stockType)) {
            return true;
        }
        return isCyb(marketNo, stockType);
    }

    /**
     * 融资融券标的
     *
     * @return
     */
    public static boolean isRzrq(StockInfo info) {
        // info must not be null. Only markets 1 and 2 can qualify.
        return isHsMarket(info.market) && (info.rzrqStatus == 1);
    }

    public static boolean isHsMarket(int market) {
        return market == 1 || market == 2;
    }

    /**
     * 科创板基金
     *
     * @param marketNo
     * @param stockType
     * @return
     */
    public static boolean isKcbFund(int marketNo, int stockType) {
        // Unlike isKCB, this does not depend on isKCB_CYBGG.
        return marketNo == 1 && stockType == 5;
    }
}
