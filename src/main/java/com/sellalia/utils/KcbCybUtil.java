/*
 * Builds the order-book rows shown for a quote, and adapts quote data for the two boards that
 * isKCB and isCYB detect from a market code, a security category and an app-wide switch.
 * loadFiveDatas and loadTwoDatas both pick a reference price and check whether the quote is inside
 * an auction window. They then fill either fixed-price after-hours rows or the normal bid/ask
 * levels, formatting each row through STD and CommonUtils. setKcbCybStockUWV looks up a board
 * record by security code and appends its suffix to the display names. The remaining static
 * helpers map market, trade-direction and status codes to labels or numbers.
 */
package com.sellalia.utils;

import android.content.Context;
import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.DishGridInfo;
import com.sellalia.common.bean.SingleBuySellInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockStepPriceBean;
import com.sellalia.common.kcbcyb.CybSqlManager;
import com.sellalia.common.kcbcyb.KcbCybItem;
import com.sellalia.common.kcbcyb.KcbCybStatusUtil;
import com.sellalia.common.kcbcyb.KcbSqlManager;
import com.sellalia.stockmarket.SM_Define;

import java.util.ArrayList;
import java.util.List;

public class KcbCybUtil {

    /**
     * 五档数据
     */
    private List<DishGridInfo> itemList = new ArrayList<>();

    /**
     * 是否科创板行情
     *
     * @param market
     * @param zqlb
     * @return
     */
    public static boolean isKCB(int market, int zqlb) {
        // Both codes must match and the app-level isKCB_CYBGG switch must be on. With the switch
        // off, this method and isCYB return false for every input, so every board-specific branch
        // below falls back to its normal path.
        return 1 == market && 22 == zqlb && QlMobileApp.getInstance().isKCB_CYBGG;
    }

    /**
     * 是否创业板行情
     *
     * @param market
     * @param zqlb
     * @return
     */
    public static boolean isCYB(int market, int zqlb) {
        // Market 2 qualifies with either zqlb 8 or 21, still gated by the same app switch.
        return 2 == market
                && (8 == zqlb || 21 == zqlb)
                && QlMobileApp.getInstance().isKCB_CYBGG;
    }

    /**
     * 是否科创板或者创业板
     *
     * @param market
     * @param zqlb
     * @return
     */
    public static boolean isKCB_CYB(int market, int zqlb) {
        // Equivalent to isKCB || isCYB; both checks share the switch, so a false switch makes this
        // false too.
        if (isKCB(market, zqlb)) {
            return true;
        }
        if (isCYB(market, zqlb)) {
            return true;
        }
        return false;
    }

    /**
     * 填充五档六档数据
     */
    public static List<SingleBuySellInfo> loadFiveDatas(Context context, StockInfo stockInfo, boolean isShowSimple) {
        // The step-price bean may be null for a market/category pair, which the next check guards
        // against.
        StockStepPriceBean stockStepPriceBean = StockTypeUtil.getStockStepPriceBean(stockInfo.market, stockInfo.zqlb);
        int floatPointNumber = stockInfo.priceTimes;
        // Digits default to priceTimes; only the full (non-simple) view with a bean whose
        // decimalPointLen is not -1 uses the bean's digits. For example, priceTimes 2 and
        // decimalPointLen 3 gives 3 digits, unless isShowSimple is true.
        if (!isShowSimple && stockStepPriceBean != null && stockStepPriceBean.decimalPointLen != -1) {
            floatPointNumber = stockStepPriceBean.decimalPointLen;
        }
        List<SingleBuySellInfo> singleBuySellInfoList = new ArrayList<>();
        int ZRSP = 0;
        // The reference price handed to STD for every row is yesterday's close for markets
        // SM_Define.isTradable accepts, and ZRJSJ otherwise.
        if (SM_Define.isTradable(stockInfo.market)) {
            ZRSP = stockInfo.yesterday;
        } else {
            ZRSP = stockInfo.ZRJSJ;
        }

        boolean isKCB = KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb);
        boolean isCYB = KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb);
        boolean isZZ_Kcb = KcbCybStatusUtil.isInAuctionWindow(stockInfo.hqtime, stockInfo.kcbStatus);
        boolean isZZ_Cyb = KcbCybStatusUtil.isInAuctionWindow(stockInfo.hqtime, stockInfo.cybStatus);
        // The after-hours layout is used only when the stock is on either board and hqtime falls
        // in the auction window for kcbStatus or for cybStatus; either status can trigger it for
        // either board.
        boolean mIsKcbCyb = ((isKCB || isCYB) && (isZZ_Kcb || isZZ_Cyb));

        // In the window only level 1 can carry data. Levels 5 to 2 are written with zero price,
        // zero reference and zero volume, so the list still has ten price rows.
        if (mIsKcbCyb) {
            // 科创板-盘后固定价格-卖
            singleBuySellInfoList.add(new SingleBuySellInfo("卖5", STD.getStockItemByZRJSJPrice(
                    context, 0,
                    0, stockInfo.priceTimes, stockInfo.priceTimes), CommonUtils.limitStringWidth(0L, stockInfo.VOLUNIT.shortValue())));
            singleBuySellInfoList.add(new SingleBuySellInfo("卖4", STD.getStockItemByZRJSJPrice(
                    context, 0,
                    0, stockInfo.priceTimes, stockInfo.priceTimes), CommonUtils.limitStringWidth(0L, stockInfo.VOLUNIT.shortValue())));
            singleBuySellInfoList.add(new SingleBuySellInfo("卖3", STD.getStockItemByZRJSJPrice(
                    context, 0,
                    0, stockInfo.priceTimes, stockInfo.priceTimes), CommonUtils.limitStringWidth(0L, stockInfo.VOLUNIT.shortValue())));
            singleBuySellInfoList.add(new SingleBuySellInfo("卖2", STD.getStockItemByZRJSJPrice(
                    context, 0,
                    0, stockInfo.priceTimes, stockInfo.priceTimes), CommonUtils.limitStringWidth(0L, stockInfo.VOLUNIT.shortValue())));
            // 科创板-盘后固定价格-卖1
            if (stockInfo.phSellNum == 0) {
                // With no after-hours sell volume, the level-1 row is blanked like the others.
                // Otherwise it shows the fixed price phcjj against ZRSP with phSellNum as volume,
                // always at priceTimes digits.
                singleBuySellInfoList.add(new SingleBuySellInfo("卖1", STD.getStockItemByZRJSJPrice(
                        context, 0,
                        0, stockInfo.priceTimes, stockInfo.priceTimes), CommonUtils.limitStringWidth(0L, stockInfo.VOLUNIT.shortValue())));
            } else {
                singleBuySellInfoList.add(new SingleBuySellInfo("卖1", STD.getStockItemByZRJSJPrice(
                        context, stockInfo.phcjj,
                        ZRSP, stockInfo.priceTimes, stockInfo.priceTimes), CommonUtils.limitStringWidth(stockInfo.phSellNum, stockInfo.VOLUNIT.shortValue())));
            }
        } else {
            // The normal path reads index 4 first and index 0 last, so index 0 sits next to the
            // bid side. sellprice and sellvolume must each hold at least five entries or this
            // throws ArrayIndexOutOfBoundsException.
            singleBuySellInfoList.add(new SingleBuySellInfo("卖5", STD.getStockItemByZRJSJPrice(
                    context, stockInfo.sellprice[4],
                    ZRSP, stockInfo.priceTimes, floatPointNumber), CommonUtils.limitStringWidth(stockInfo.sellvolume[4], stockInfo.VOLUNIT.shortValue())));
            singleBuySellInfoList.add(new SingleBuySellInfo("卖4", STD.getStockItemByZRJSJPrice(
                    context, stockInfo.sellprice[3],
                    ZRSP, stockInfo.priceTimes, floatPointNumber), CommonUtils.limitStringWidth(stockInfo.sellvolume[3], stockInfo.VOLUNIT.shortValue())));
            singleBuySellInfoList.add(new SingleBuySellInfo("卖3", STD.getStockItemByZRJSJPrice(
                    context, stockInfo.sellprice[2],
                    ZRSP, stockInfo.priceTimes, floatPointNumber), CommonUtils.limitStringWidth(stockInfo.sellvolume[2], stockInfo.VOLUNIT.shortValue())));
            singleBuySellInfoList.add(new SingleBuySellInfo("卖2", STD.getStockItemByZRJSJPrice(
                    context, stockInfo.sellprice[1],
                    ZRSP, stockInfo.priceTimes, floatPointNumber), CommonUtils.limitStringWidth(stockInfo.sellvolume[1], stockInfo.VOLUNIT.shortValue())));
            singleBuySellInfoList.add(new SingleBuySellInfo("卖1", STD.getStockItemByZRJSJPrice(
                    context, stockInfo.sellprice[0],
                    ZRSP, stockInfo.priceTimes, floatPointNumber), CommonUtils.limitStringWidth(stockInfo.sellvolume[0], stockInfo.VOLUNIT.shortValue())));
        }
        if (isShowSimple) {
            // Simple mode inserts an empty separator with a null item between the two sides,
            // giving 11 rows instead of 10, with the separator at index 5.
            singleBuySellInfoList.add(new SingleBuySellInfo("", null, ""));
        }

        if (mIsKcbCyb) {
            // 科创板-盘后固定价格-买1
            if (stockInfo.phBuyNum == 0) {
                // The bid side mirrors the ask side in the window: level 1 comes from phcjj and
                // phBuyNum unless phBuyNum is 0, and levels 2 to 5 are zeroed.
                singleBuySellInfoList.add(new SingleBuySellInfo("买1", STD.getStockItemByZRJSJPrice(
                        context, 0,
                        0, stockInfo.priceTimes, stockInfo.priceTimes), CommonUtils.limitStringWidth(0L, stockInfo.VOLUNIT.shortValue())));
            } else {
                singleBuySellInfoList.add(new SingleBuySellInfo("买1", STD.getStockItemByZRJSJPrice(
                        context, stockInfo.phcjj,
                        ZRSP, stockInfo.priceTimes, stockInfo.priceTimes), CommonUtils.limitStringWidth(stockInfo.phBuyNum, stockInfo.VOLUNIT.shortValue())));
            }
            // 科创板-盘后固定价格-买2
            singleBuySellInfoList.add(new SingleBuySellInfo("买2", STD.getStockItemByZRJSJPrice(context,
                                                                                                         0,
                                                                                                         0,
                                                                                                         stockInfo.priceTimes,
                                                                                                         stockInfo.priceTimes), CommonUtils.limitStringWidth(0L, stockInfo.VOLUNIT.shortValue())));
            // 科创板-盘后固定价格-买3
            singleBuySellInfoList.add(new SingleBuySellInfo("买3", STD.getStockItemByZRJSJPrice(context,
                                                                                                         0,
                                                                                                         0,
                                                                                                         stockInfo.priceTimes,
                                                                                                         stockInfo.priceTimes), CommonUtils.limitStringWidth(0L, stockInfo.VOLUNIT.shortValue())));
            // 科创板-盘后固定价格-买4
            singleBuySellInfoList.add(new SingleBuySellInfo("买4", STD.getStockItemByZRJSJPrice(context,
                                                                                                         0,
                                                                                                         0,
                                                                                                         stockInfo.priceTimes,
                                                                                                         stockInfo.priceTimes), CommonUtils.limitStringWidth(0L, stockInfo.VOLUNIT.shortValue())));
            // 科创板-盘后固定价格-买5
            singleBuySellInfoList.add(new SingleBuySellInfo("买5", STD.getStockItemByZRJSJPrice(context,
                                                                                                         0,
                                                                                                         0,
                                                                                                         stockInfo.priceTimes,
                                                                                                         stockInfo.priceTimes), CommonUtils.limitStringWidth(0L, stockInfo.VOLUNIT.shortValue())));
        } else {
            // Bids are read from index 0 upward, so index 0 directly follows the asks; buyprice
            // and buyvolume also need at least five entries.
            singleBuySellInfoList.add(new SingleBuySellInfo("买1", STD.getStockItemByZRJSJPrice(
                    context, stockInfo.buyprice[0],
                    ZRSP, stockInfo.priceTimes, floatPointNumber), CommonUtils.limitStringWidth(stockInfo.buyvolume[0], stockInfo.VOLUNIT.shortValue())));
            singleBuySellInfoList.add(new SingleBuySellInfo("买2", STD.getStockItemByZRJSJPrice(
                    context, stockInfo.buyprice[1],
                    ZRSP, stockInfo.priceTimes, floatPointNumber), CommonUtils.limitStringWidth(stockInfo.buyvolume[1], stockInfo.VOLUNIT.shortValue())));
            singleBuySellInfoList.add(new SingleBuySellInfo("买3", STD.getStockItemByZRJSJPrice(
                    context, stockInfo.buyprice[2],
                    ZRSP, stockInfo.priceTimes, floatPointNumber), CommonUtils.limitStringWidth(stockInfo.buyvolume[2], stockInfo.VOLUNIT.shortValue())));
            singleBuySellInfoList.add(new SingleBuySellInfo("买4", STD.getStockItemByZRJSJPrice(
                    context, stockInfo.buyprice[3],
                    ZRSP, stockInfo.priceTimes, floatPointNumber), CommonUtils.limitStringWidth(stockInfo.buyvolume[3], stockInfo.VOLUNIT.shortValue())));
            singleBuySellInfoList.add(new SingleBuySellInfo("买5", STD.getStockItemByZRJSJPrice(
                    context, stockInfo.buyprice[4],
                    ZRSP, stockInfo.priceTimes, floatPointNumber), CommonUtils.limitStringWidth(stockInfo.buyvolume[4], stockInfo.VOLUNIT.shortValue())));
        }
        // Every call returns a new list. VOLUNIT is unboxed on every row, so a null VOLUNIT throws
        // NullPointerException.
        return singleBuySellInfoList;
    }

    /**
     * 填充科创板双档数据
     */
    public static List<SingleBuySellInfo> loadTwoDatas(Context context, StockInfo stockInfo, boolean isShowSimple) {
        List<SingleBuySellInfo> singleBuySellInfoList = new ArrayList<>();
        int ZRSP = 0;
        // The reference price is yesterday's close for market 1 or 2 and ZRJSJ for any other
        // market.
        if (1 == stockInfo.market || 2 == stockInfo.market) {
            ZRSP = stockInfo.yesterday;
        } else {
            ZRSP = stockInfo.ZRJSJ;
        }

        boolean isKCB = KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb);
        boolean isCYB = KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb);
        boolean isZZ_Kcb = KcbCybStatusUtil.isInAuctionWindow(stockInfo.hqtime, stockInfo.kcbStatus);
        boolean isZZ_Cyb = KcbCybStatusUtil.isInAuctionWindow(stockInfo.hqtime, stockInfo.cybStatus);
        boolean mIsKcbCyb = ((isKCB || isCYB) && (isZZ_Kcb || isZZ_Cyb));

        // In the window both sides show the fixed price phcjj with the after-hours volume, and
        // there is no separate zero-volume case here. Prices in this method always use priceTimes
        // digits.
        if (mIsKcbCyb) {
            singleBuySellInfoList.add(new SingleBuySellInfo("卖1", STD.getStockItemByZRJSJPrice(
                    context, stockInfo.phcjj,
                    ZRSP, stockInfo.priceTimes, stockInfo.priceTimes), CommonUtils.limitStringWidth(stockInfo.phSellNum, stockInfo.VOLUNIT.shortValue())));
        } else {
            // Outside the window only index 0 of the sell arrays is read.
            singleBuySellInfoList.add(new SingleBuySellInfo("卖1", STD.getStockItemByZRJSJPrice(
                    context, stockInfo.sellprice[0],
                    ZRSP, stockInfo.priceTimes, stockInfo.priceTimes), CommonUtils.limitStringWidth(stockInfo.sellvolume[0], stockInfo.VOLUNIT.shortValue())));
        }

        if (isShowSimple) {
            // The optional separator makes the result 3 rows instead of 2.
            singleBuySellInfoList.add(new SingleBuySellInfo("", null, ""));
        }

        if (mIsKcbCyb) {
            singleBuySellInfoList.add(new SingleBuySellInfo("买1", STD.getStockItemByZRJSJPrice(
                    context, stockInfo.phcjj,
                    ZRSP, stockInfo.priceTimes, stockInfo.priceTimes), CommonUtils.limitStringWidth(stockInfo.phBuyNum, stockInfo.VOLUNIT.shortValue())));
        } else {
            singleBuySellInfoList.add(new SingleBuySellInfo("买1", STD.getStockItemByZRJSJPrice(
                    context, stockInfo.buyprice[0],
                    ZRSP, stockInfo.priceTimes, stockInfo.priceTimes), CommonUtils.limitStringWidth(stockInfo.buyvolume[0], stockInfo.VOLUNIT.shortValue())));
        }
        return singleBuySellInfoList;
    }

    /**
     * 市场代码转市场简称，后接一个空格
     *
     * @param market
     * @return
     */
    public static String market2Name(int market) {
        // Unlisted codes keep the empty name, so the result is a lone space; e.g. market2Name(4)
        // returns "深B " and market2Name(5) returns " ".
        String name = "";

        switch (market) {
            case 1:
                name = "沪A";
                break;
            case 2:
                name = "深A";
                break;
            case 3:
                name = "沪B";
                break;
            case 4:
                name = "深B";
                break;
            // Codes 20 and 21 share one label, and 43 and 45 reuse the labels of 1 and 2.
            case 20:
            case 21:
                name = "京A";
                break;
            case 43:
                name = "沪A";
                break;
            case 45:
                name = "深A";
                break;
        }
        return name + " ";
    }

    /**
     * 设置科创板行情 证券名称-xxx-K
     *
     * @param stockInfoList 返回信息
     */
    public static void setKcbCybStockListUWV(List<StockInfo> stockInfoList) {
        // 处理科创板
        if (!stockInfoList.isEmpty()) {
            // An empty list is skipped and a null list throws at isEmpty. Each element is modified
            // in place.
            for (StockInfo stockInfo : stockInfoList) {
                setKcbCybStockUWV(stockInfo);
            }
        }
    }

    /**
     * 设置科创板行情 证券名称-xxx-K
     *
     * @param info
     */
    public static void setKcbCybStockUWV(StockInfo info) {
        String js = "";
        KcbCybItem item = null;
        String KCB_F = "-";
        // Only one table is queried, chosen by board; a stock on neither board leaves item null
        // and nothing changes.
        if (KcbCybUtil.isKCB(info.market, info.zqlb)) {// 科创板
            item = KcbSqlManager.getInstance().queryByStockCode(info.zqdm);
        } else if (KcbCybUtil.isCYB(info.market, info.zqlb)) {// 创业板
            item = CybSqlManager.getInstance().queryCybItem(info.zqdm);
        }
        if (item != null) {
            js = item.uwvCode;
            // An empty uwvCode adds nothing; otherwise the suffix is "-" followed by the code.
            if (!TextUtils.isEmpty(js)) {
                js = KCB_F + js;
                // The contains checks make repeated calls harmless: name "ABC" with code "U"
                // becomes "ABC-U" on the first call and stays that way on later calls. Empty or
                // null names are left as they are.
                if (!TextUtils.isEmpty(info.zqmc_qq) && !info.zqmc_qq.contains(js)) {
                    info.zqmc_qq = info.zqmc_qq + js;
                }
                if (!TextUtils.isEmpty(info.zqmc) && !info.zqmc.contains(js)) {
                    info.zqmc = info.zqmc + js;
                }
            }
        }
    }

    /**
     * 获取B类型
     * @param isBuy
     * @param stockIsKcb
     * @return
     */
    public static int getBSType(boolean isBuy, boolean stockIsKcb) {
        // Four fixed codes are returned: with the board flag, 216 for buy and 217 for sell;
        // without it, 1 for buy and 2 for sell.
        int BSType = 0;
        if (stockIsKcb) {
            BSType = isBuy ? 216 : 217;
        } else {
            BSType = isBuy ? 1 : 2;
        }
        return BSType;
    }

    /**
     * 科创板/创业板-状态取值
     *
     * @param status
     */
    public static String getStatusName(int status) {
        // Status is a character code, as the case comments show; any code not listed returns this
        // placeholder.
        String statusName = "- - - -";
        switch (status) {
            case 83: // 'S'
                statusName = "启动";
                break;
            case 65: // 'A'
                statusName = "盘后集中撮合";
                break;
            case 67: // 'C'
                statusName = "开盘集合竞价";
                break;
            // 'D' and 'E' share one label, as do 'T' and 'H' below.
            case 68: // 'D'
            case 69: // 'E'
                statusName = "闭市";
                break;
            case 78: // 'N'
                statusName = "暂停交易至闭市";
                break;
            case 84: // 'T'
            case 72: // 'H'
                statusName = "盘后连续交易";
                break;
            case 80: // 'P'
                statusName = "产品停牌";
                break;
            case 85: // 'U'
                statusName = "收盘集合竞价";
                break;
            case 77: // 'M'
                statusName = "盘中集合竞价";
                break;
            case 73: // 'I'
                statusName = "启动时段";
                break;
            case 70: // 'F'
                statusName = "停盘";
                break;
            default:
                break;
        }
        return statusName;
    }
}
