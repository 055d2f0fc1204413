/*
 * Decides how many decimal places a price uses per market, formats integer-scaled prices into
 * display text with an up, flat or down color taken from the current skin, tests market codes, and
 * computes a turnover percentage. getStockItemByPriceWithIndex builds on getStockItemByPrice and
 * only overrides the color; the market tests are comparisons against fixed codes.
 */
package com.sellalia.utils;

import android.text.TextUtils;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StockUtils {

    /**
     * Returns 2 for a null stock or market 16, otherwise the stock's own priceTimes.
     */
    public static int getIndexPointDot(StockInfo stockInfo) {
        if (stockInfo == null) {
            return 2;
        }
        if (isUsStock(stockInfo)) {
            return 2;
        }
        return stockInfo.priceTimes;
    }

    /**
     * Like getIndexPointDot, but also returns 2 when market is 3 with zqlb 1.
     */
    public static int getStockPointDot(StockInfo stockInfo) {
        if (stockInfo == null) {
            return 2;
        }
        if (isHkIndexStock(stockInfo) || isUsStock(stockInfo)) {
            return 2;
        }
        return stockInfo.priceTimes;
    }

    /**
     * 是否美股
     */
    private static boolean isUsStock(StockInfo stock) {
        if (stock == null) {
            return false;
        }
        return (stock.market == 16);
    }

    /**
     * 是否港股指数
     */
    private static boolean isHkIndexStock(StockInfo stock) {
        if (stock == null) {
            return false;
        }
        return (stock.market == 3) && (stock.zqlb == 1);
    }

    /**
     * 根据值与昨日收盘比较
     *
     * @return 上涨时标志为0
     * 持平时为-1
     * 下跌时为-2
     */
    public static StockItemData getStockItemByPrice(int price, int zrsp, int priceTimes, int point) {
        StockItemData item = new StockItemData();
        if (price == 0) {
            item.stockItem = "- - - -";
        } else {
            item.stockItem = NumConverter.Int2Decimal(price, priceTimes, point);
        }

        // The comparison uses the raw integers, so priceTimes and point only affect the text, not
        // the flag or color.
        if (price == zrsp) {
            item.colorId = SkinManager.getInstance().getColor(R.color.qlColorTextmain);
            item.compareFlag = -1;
        } else if (price > zrsp) {
            item.colorId = SkinManager.getInstance().getColor(R.color.qlColorUp);
            item.compareFlag = 0;
        } else {
            item.colorId =SkinManager.getInstance().getColor(R.color.qlColorDown);
            item.compareFlag = -2;
        }

        // Overrides the up/down color for the placeholder: price 0 against zrsp 1050 sets
        // compareFlag -2 and the down color above, then lands here and shows dashes in the main
        // text color.
        if (TextUtils.equals("- - - -", item.stockItem)) {
            item.colorId = SkinManager.getInstance().getColor(R.color.qlColorTextmain);
        }

        return item;
    }

    /**
     * 根据值与昨日收盘比较,设置特殊颜色：指定类型与收盘一致时设置灰色，其它的默认
     *
     * @return 上涨时标志为0
     * 持平时为-1
     * 下跌时为-2
     */
    public static StockItemData getStockItemByPriceWithIndex(int price, int zrsp, int priceTimes, int point, int stockType) {
        StockItemData itemData = getStockItemByPrice(price, zrsp, priceTimes, point);
        // For stockType 5, 23 or 17, a flat price or the placeholder switches to the gray trend
        // color; other types keep the color chosen by getStockItemByPrice.
        if (stockType == 5 || stockType == 23 || stockType == 17) {
            if (price == zrsp || TextUtils.equals("- - - -", itemData.stockItem)) {
                itemData.colorId = SkinManager.getInstance().getColor(R.color.qlColorTrendPriceGray);
            }
        }
        return itemData;
    }

    /**
     * 格式化价格 : 无涨跌平标志
     */
    public static StockItemData getStockItemByPrice(long price, int priceTimes, int point) {
        // No comparison is made, so the color is always the main text color and compareFlag is not
        // set.
        StockItemData item = new StockItemData();
        if (price == 0) {
            item.stockItem = "- - - -";
        } else {
            item.stockItem = NumConverter.Long2Decimal(price, priceTimes, point);
        }
        item.colorId = SkinManager.getInstance().getColor(R.color.qlColorTextmain);
        return item;
    }

    public static int getBjsTradeMarket() {
        return 21;
    }

    public static boolean isbjsGp(int market) {
        return (market == 20) || (market == 21);
    }

    public static boolean isHkStock(int market) {
        return (market == 3);
    }

    public static boolean isHkStock(StockInfo stock) {
        if (stock == null) {
            return false;
        }
        return isHkStock(stock.market);
    }

    /**
     * 根据精度计算股票换手率
     */
    public static String getHSL(long thisVol, long lfz) {
        // Turnover in percent with two decimals, rounded half up: thisVol 12345 and lfz 1000000
        // give 1234500 / 1000000 = 1.23, returned as "1.23%"; a zero input or a result that rounds
        // to 0.00 returns the dash placeholder.
        if (thisVol == 0 || lfz == 0) {
            return "- - - -";
        }
        BigDecimal bigDecimal = BigDecimal.valueOf(thisVol * 100);
        bigDecimal = bigDecimal.divide(BigDecimal.valueOf(lfz), 2, RoundingMode.HALF_UP);
        if (bigDecimal.doubleValue() == 0) {
            return "- - - -";
        }
        return bigDecimal.toString() + "%";
    }
}
