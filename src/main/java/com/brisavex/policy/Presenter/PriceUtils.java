/*
 * Picks one reference price from a quote. When isCall is true it prefers sell then buy; otherwise
 * it prefers buy then sell. It then falls back to now, then yesterday.
 */
package com.brisavex.policy.Presenter;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;

public class PriceUtils {

    private static final String logTag = "PriceUtils";

    /**
     * Zero counts as missing at every step, so the method returns 0 only when all four price
     * fields are zero.
     */
    public static int getReferencePrice(StockInfo stockInfo, boolean isCall) {
        if (isCall) {
            // 是认购
            if (stockInfo.sell != 0) {
                L.i(logTag, "取 卖一价");
                return stockInfo.sell;
            } else if (stockInfo.buy != 0) {
                L.i(logTag, "取 买一价");
                return stockInfo.buy;
            }
        } else {
            // 是认沽
            if (stockInfo.buy != 0) {
                L.i(logTag, "取 买一价");
                return stockInfo.buy;
            } else if (stockInfo.sell != 0) {
                L.i(logTag, "取 卖一价");
                return stockInfo.sell;
            }
        }

        // 若买一价、卖一价都不存在，则取现价。
        if (stockInfo.now != 0) {
            L.i(logTag, "取 现价");
            return stockInfo.now;
        }

        // 如果现价不存在，取昨收
        if (stockInfo.yesterday != 0) {
            L.i(logTag, "取 昨收价");
            return stockInfo.yesterday;
        }
        return 0;
    }
}
