/*
 * Classifies a stock into one of the integer type constants declared here from its market code
 * and, for some markets, its zqlb value.
 */
package com.sellalia.utils;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.ZxStockInfo;

public class StockType {

    private static final String TAG = StockType.class.getSimpleName();

    public static final int INDEX = 0;
    public static final int INDEX_MAIN = 1;
    public static final int PLATE = 2;
    public static final int PLATE_HK = 3;
    public static final int STOCK = 4;
    public static final int STOCK_HK = 5;
    public static final int GZQH = 6;
    public static final int INDEX_GJ = 7;
    public static final int US = 8;
    public static final int THREE_PLATE = 9;
    public static final int OPTION = 10;
    public static final int STOCK_JJZR = 62;
    public static final int STOCK_PLEDGED = 11;
    public static final int STOCK_GZZS = 12;
    public static final int STOCK_GZ = 13;

    public static final int STOCK_JXC = 79;
    public static final int OPTION_BDZS = 14;

    /**
     * Copies only market, zqlb and zqdm into a StockInfo so both overloads share one mapping; a
     * null argument gives STOCK.
     */
    public static int getStockTypeByStock(ZxStockInfo stock) {
        if (stock == null) return STOCK;
        StockInfo stockInfo = new StockInfo();
        stockInfo.market = stock.market;
        stockInfo.zqlb = stock.zqlb;
        stockInfo.zqdm = stock.zqdm;
        return getStockTypeByStock(stockInfo);
    }

    public static int getStockTypeByStock(StockInfo stock) {
        // A null stock yields STOCK before the log line, so logging never dereferences null.
        if (stock == null) return STOCK;
        L.i(TAG, "market:" + stock.market + "  zqlb:" + stock.zqlb);
        // Markets 20 and 21 split on zqlb == 1 into STOCK_GZZS or STOCK, markets 1 and 2 into
        // INDEX_MAIN or STOCK, markets 18 and 19 split on HqUtil.isQqZs, and any market not
        // listed, such as 5, falls back to STOCK.
        switch (stock.market) {
            case 9:
                return PLATE;
            case 20:
            case 21:
                return stock.zqlb == 1 ? STOCK_GZZS : STOCK;
            case 10:
                return INDEX_GJ;
            case 3:
            case 17:
            case 22:
                return STOCK_HK;
            case 4:
                return GZQH;
            case 16:
                return US;
            case 18:
            case 19:
                if (HqUtil.isQqZs(stock.market, stock.zqlb)) {
                    return OPTION_BDZS;
                } else {
                    return OPTION;
                }
            case 1:
            case 2:
                return stock.zqlb == 1 ? INDEX_MAIN : STOCK;
            default:
                return STOCK;
        }
    }
}
