/*
 * Turns numeric field keys into display values. Order-query and position records give back raw
 * strings, and stock quotes give back StockItemData, which pairs text with a colour. The quote
 * path has a single-key byKeyGetValue. The list overload of byKeyGetValue calls it once per key
 * and collects the results into a SparseArray indexed by key. byKeyGetValueForStock repeats that
 * mapping with its own switch, colours and reference-price rule. Prices are formatted against a
 * reference price chosen from the quote's market. Every method is static and keeps no state
 * between calls, so calls can come in any order.
 */
package com.sellalia.utils;

import android.content.Context;
import android.util.SparseArray;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.HqPledgedBean;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;

import java.util.List;

/**
 * Holds only static helpers and a log tag, so nothing is shared between calls.
 */
public final class HqFiledToObject {
    /**
     * Log tag used only by the catch block at the end of the single-key byKeyGetValue.
     */
    private static final String TAG = "HqFiledToObject";

    /**
     * Handles four keys (23, 30, 38, 42), and byKeyGetQueryValue maps each of them to the same
     * field. A null record or any other key gives the empty string. A field that is itself null
     * comes back as null, not "".
     */
    public static String GetXqFiledValue(int key, OrderQueryInfo orderQueryInfo) {
        if (orderQueryInfo == null) {
            return "";
        }
        // Used only as the default result, so unknown keys give the empty string.
        String str = "";
        switch (key) {
            case 23:
                return orderQueryInfo.wtTime;
            case 30:
                return orderQueryInfo.kp;
            case 38:
                return orderQueryInfo.wtNum;
            case 42:
                return orderQueryInfo.status;
            default:
                return str;
        }
    }

    /**
     * The key numbers overlap with the order-query keys but select different fields. For example,
     * 27 returns typeName here and zqdm in byKeyGetQueryValue. A null record or unlisted key gives
     * "".
     */
    public static String byKeyGetPositionValue(int key, PositionInfo info) {
        if (info == null) {
            return "";
        }
        String str = "";
        switch (key) {
            case 27:
                return info.typeName;
            case 29:
                return info.bdName;
            case 31:
                return info.kysl;
            case 32:
                return info.fdyk;
            case 40:
                return info.CBJ;
            default:
                return str;
        }
    }

    /**
     * Covers fourteen keys, including the four handled by GetXqFiledValue. No local default is
     * needed because every path returns directly.
     */
    public static String byKeyGetQueryValue(int key, OrderQueryInfo orderQueryInfo) {
        if (orderQueryInfo == null) {
            return "";
        }
        switch (key) {
            case 23:
                return orderQueryInfo.wtTime;
            case 27:
                return orderQueryInfo.zqdm;
            case 30:
                return orderQueryInfo.kp;
            case 31:
                return orderQueryInfo.kysl;
            case 32:
                return orderQueryInfo.fdyk;
            case 37:
                return orderQueryInfo.xqyk;
            case 38:
                return orderQueryInfo.wtNum;
            case 39:
                return orderQueryInfo.wtPrice;
            case 42:
                return orderQueryInfo.status;
            case 43:
                return orderQueryInfo.ycj;
            case 44:
                return orderQueryInfo.cjPrice;
            case 46:
                return orderQueryInfo.ycd;
            case 69:
                return orderQueryInfo.cjDate;
            case 71:
                return orderQueryInfo.cjTime;
            default:
                return "";
        }
    }

    /**
     * Always returns a new array, even for a null or empty key list. A duplicate key writes to the
     * same slot twice, so the array holds one entry per distinct key. Elements of the list must
     * not be null, because unboxing a null Integer throws.
     */
    public static SparseArray<StockItemData> byKeyGetValue(Context context, StockInfo stockInfo, List<Integer> stockParamKey) {
        SparseArray<StockItemData> map = new SparseArray();
        if (!(stockParamKey == null || stockParamKey.size() <= 0)) {
            for (Integer intValue : stockParamKey) {
                int i = intValue.intValue();
                // With no quote, each key still gets a placeholder in the main text colour, so
                // callers can look up every requested key without a null check.
                if (stockInfo == null) {
                    StockItemData item = new StockItemData(SkinManager.getInstance().getColor(R.color.ql_text_main));
                    map.put(i, item);
                } else {
                    // Boxing with Integer.valueOf picks the single-key overload instead of
                    // recursing into this list version. That overload also returns a main-colour
                    // placeholder when context is null.
                    map.put(i, byKeyGetValue(context, stockInfo, Integer.valueOf(i)));
                }
            }
        }
        return map;
    }

    /**
     * A null context, null quote, null or empty key list gives an empty map here, not placeholders
     * as in byKeyGetValue. This method has no try/catch, so an exception from a formatter, or from
     * unboxing a null VOLUNIT or a null key, reaches the caller.
     */
    public static SparseArray<StockItemData> byKeyGetValueForStock(Context context, StockInfo stockInfo, List<Integer> paramKeys) {
        int yesterdayPrice;
        SparseArray<StockItemData> map = new SparseArray<>();
        if (!(context == null || stockInfo == null || paramKeys == null || paramKeys.size() == 0)) {
            // Reference price: previous close for markets 1 and 2, previous settlement price otherwise
            if (stockInfo.market == 1 || stockInfo.market == 2) {
                yesterdayPrice = stockInfo.yesterday;
            } else {
                yesterdayPrice = stockInfo.ZRJSJ;
            }
            // Read once before the loop and shared by every plain-text entry. Only the STD helpers
            // pick their own colours.
            int color_text_color = context.getResources().getColor(R.color.text_blue);
            for (Integer paramKey : paramKeys) {
                // Each key is unboxed, so a null element throws a NullPointerException.
                int i = paramKey;
                switch (i) {
                    case 1:
                        map.put(i, STD.getStockItemByPrice(context, stockInfo.yesterday, stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes));
                        break;
                    case 2:
                        map.put(i, STD.getStockItemByPrice(context, stockInfo.open, yesterdayPrice, stockInfo.priceTimes, stockInfo.priceTimes));
                        break;
                    case 3:
                        map.put(i, STD.getStockItemByPrice(context, stockInfo.high, yesterdayPrice, stockInfo.priceTimes, stockInfo.priceTimes));
                        break;
                    case 4:
                        map.put(i, STD.getStockItemByPrice(context, stockInfo.low, yesterdayPrice, stockInfo.priceTimes, stockInfo.priceTimes));
                        break;
                    case 5:
                        map.put(i, STD.getStockItemByPrice(context, stockInfo.now, yesterdayPrice, stockInfo.priceTimes, stockInfo.priceTimes));
                        break;
                    case 6:
                        // The second argument is the constant 100 here, while the single-key
                        // byKeyGetValue passes stockInfo.VOLUNIT for key 6.
                        map.put(i, new StockItemData(CommonUtils.limitStringWidth(stockInfo.volume, 100), color_text_color));
                        break;
                    case 7:
                        map.put(i, new StockItemData(CommonUtils.limitStringWidth(stockInfo.amount, 100), color_text_color));
                        break;
                    case 8:
                        // Uses stockInfo.unit rather than VOLUNIT as the second argument.
                        map.put(i, new StockItemData(CommonUtils.limitStringWidth(stockInfo.realvol, stockInfo.unit), color_text_color));
                        break;
                    // these keys are left out of the result
                    case 9:
                    case 11:
                    case 13:
                    case 19:
                    case 507:
                    case 508:
                        break;
                    // Keys 10 and 12 exist only in this method. In the single-key byKeyGetValue
                    // they fall through the switch and return a blank placeholder.
                    case 10:
                        map.put(i, new StockItemData(stockInfo.zqdm, color_text_color));
                        break;
                    case 12:
                        map.put(i, new StockItemData(stockInfo.zqmc, color_text_color));
                        break;
                    case 14:
                        map.put(i, new StockItemData(NumConverter.Int2Decimal(stockInfo.lb, 4, 2), color_text_color));
                        break;
                    case 15:
                        // A turnover value of exactly 0 is not shown as such. It is recomputed
                        // from volume and ltgb through StockUtils.getHSL.
                        if (stockInfo.hsl != 0) {
                            // Math.abs(Integer.MIN_VALUE) overflows back to Integer.MIN_VALUE, so
                            // this test is false only when hsl equals Integer.MIN_VALUE, which is
                            // shown as "--". For example, hsl = -250 gives abs 250, which differs,
                            // so the percent branch runs.
                            if (Math.abs(stockInfo.hsl) != Integer.MIN_VALUE) {
                                map.put(i, STD.getStockItemPercent(stockInfo.hsl, 2, 2));
                                break;
                            } else {
                                map.put(i, new StockItemData("--", color_text_color));
                                break;
                            }
                        } else {
                            map.put(i, new StockItemData(StockUtils.getHSL(stockInfo.volume, stockInfo.ltgb), color_text_color));
                            break;
                        }
                    case 16:
                        map.put(i, STD.getStockItemByPrice_QQ(stockInfo.syl, 4, 2, true));
                        break;
                    case 17:
                        map.put(i, STD.getStockItemByPrice_QQ(stockInfo.zd, stockInfo.priceTimes, stockInfo.priceTimes, true));
                        break;
                    case 18:
                        map.put(i, new StockItemData(NumConverter.Int2Decimal(stockInfo.average, 4, stockInfo.priceTimes), color_text_color));
                        break;
                    case 23:
                        // Passes 0 as the reference value with two decimals. The single-key
                        // byKeyGetValue instead formats key 23 as a percent.
                        map.put(i, STD.getStockItemByPrice(context, stockInfo.zf, 0, 2, 2));
                        break;
                    case 24:
                        map.put(i, new StockItemData(NumConverter.Int2Decimal(stockInfo.amplitude, 2, 2), color_text_color));
                        break;
                    case 25:
                        map.put(i, STD.getStockItemByPrice_QQ(stockInfo.sj, 4, 2, false));
                        break;
                    case 26:
                        map.put(i, STD.getStockItemByPrice_QQ(stockInfo.zf5, 2, 2, true));
                        break;
                    case 30:
                        map.put(i, new StockItemData(stockInfo.zqmc, color_text_color));
                        break;
                    case 40:
                        map.put(i, STD.getStockItemPercent(stockInfo.wb, 2, 2));
                        break;
                    case 42:
                        map.put(i, new StockItemData(CommonUtils.limitStringWidth(stockInfo.index_up, 1), color_text_color));
                        break;
                    case 43:
                        map.put(i, new StockItemData(CommonUtils.limitStringWidth(stockInfo.index_same, 1), color_text_color));
                        break;
                    case 44:
                        map.put(i, new StockItemData(CommonUtils.limitStringWidth(stockInfo.index_down, 1), color_text_color));
                        break;
                    case 46:
                        map.put(i, STD.getStockItemByPrice_QQ(stockInfo.qrd, 4, 2, true));
                        break;
                    case 62:
                        // The same VOLUNIT-scaled pattern is used for keys 62, 75, 80, 84, 85, 160
                        // and 501. In the single-key version, key 80 passes 1 instead.
                        map.put(i, new StockItemData(CommonUtils.limitStringWidth(stockInfo.npzl, stockInfo.VOLUNIT.shortValue()), color_text_color));
                        break;
                    case 72:
                        map.put(i, STD.getStockItemByPrice(context, stockInfo.buy, yesterdayPrice, stockInfo.priceTimes, stockInfo.priceTimes));
                        break;
                    case 73:
                        map.put(i, STD.getStockItemByPrice(context, stockInfo.sell, yesterdayPrice, stockInfo.priceTimes, stockInfo.priceTimes));
                        break;
                    case 75:
                        map.put(i, new StockItemData(CommonUtils.limitStringWidth(stockInfo.wpzl, stockInfo.VOLUNIT.shortValue()), color_text_color));
                        break;
                    case 80:
                        map.put(i, new StockItemData(CommonUtils.limitStringWidth(stockInfo.ltgb, stockInfo.VOLUNIT.shortValue()), color_text_color));
                        break;
                    case 84:
                        map.put(i, new StockItemData(CommonUtils.limitStringWidth(stockInfo.ltsz, stockInfo.VOLUNIT.shortValue()), color_text_color));
                        break;
                    case 85:
                        map.put(i, new StockItemData(CommonUtils.limitStringWidth(stockInfo.zsz, stockInfo.VOLUNIT.shortValue()), color_text_color));
                        break;
                    // Keys 160 and 501 fall through to identical formatting of cc.
                    case 160:
                    case 501:
                        map.put(i, new StockItemData(CommonUtils.limitStringWidth(stockInfo.cc, stockInfo.VOLUNIT.shortValue()), color_text_color));
                        break;
                    case 163:
                        // Uses xsws as the decimal count instead of priceTimes, unlike the other
                        // price keys.
                        map.put(i, new StockItemData(NumConverter.Int2Decimal(stockInfo.ZRJSJ, stockInfo.priceTimes, stockInfo.xsws), color_text_color));
                        break;
                    case 502:
                        // Passes the blue text colour, while the single-key path passes orange for
                        // the same key.
                        map.put(i, getStockItemDataByCangCha(context, stockInfo, color_text_color));
                        break;
                    case 503:
                        // Compares jrjsj against now, with 2 as the last argument instead of
                        // priceTimes.
                        map.put(i, STD.getStockItemByPrice(context, stockInfo.jrjsj, stockInfo.now, stockInfo.priceTimes, 2));
                        break;
                    case 504:
                        // Keys 504 to 506 are shown as plain integers with no scaling or width
                        // limit.
                        map.put(i, new StockItemData(String.valueOf(stockInfo.zrcc), color_text_color));
                        break;
                    case 505:
                        map.put(i, new StockItemData(String.valueOf(stockInfo.KC), color_text_color));
                        break;
                    case 506:
                        map.put(i, new StockItemData(String.valueOf(stockInfo.PC), color_text_color));
                        break;
                    default:
                        // A default-constructed item keeps unknown keys present in the result,
                        // unlike the excluded keys above, which are simply absent.
                        map.put(i, new StockItemData());
                        break;
                }
            }
        }
        return map;
    }

    /**
     * Builds an item whose colour comes from price formatting and whose text comes from volume
     * formatting. For example, cc 1200 and zrcc 1500 give number -300. The price call compares
     * -300 with 0 to pick the colour, and the text becomes limitStringWidth(-300, VOLUNIT).
     */
    private static StockItemData getStockItemDataByCangCha(Context context, StockInfo stockInfo, int color_text_color) {
        // Returns a blank item instead of failing, so callers can put the result straight into the
        // map.
        if (context == null || stockInfo == null) {
            return new StockItemData();
        }
        // The subtraction is done in long, so the text below is formatted from the full
        // difference.
        long number = stockInfo.cc - stockInfo.zrcc;
        // The (int) cast narrows only the value used to choose the colour, because the text from
        // this call is overwritten next.
        StockItemData tempStockItemData = STD.getStockItemByPrice(context, (int) number, 0, stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData stockItemData = new StockItemData(CommonUtils.limitStringWidth(number, stockInfo.VOLUNIT.shortValue()), color_text_color);
        // keep the price colouring, but show the position difference as volume text
        tempStockItemData.stockItem = stockItemData.stockItem;
        return tempStockItemData;
    }

    /**
     * Never returns null. Null arguments, keys missing from the switch and any exception all give
     * a placeholder in the main text colour. Most plain-text results are orange, but volume (key
     * 6) uses the main text colour. The reference price is chosen with HqUtil checks, not the
     * market 1/2 test of byKeyGetValueForStock.
     */
    public static StockItemData byKeyGetValue(Context context, StockInfo stockInfo, Integer paramKey) {
        // The default result is kept for unlisted keys. Cases 80000, 125, 127 and 128 change this
        // object in place instead of replacing it.
        StockItemData stockItemData = new StockItemData(SkinManager.getInstance().getColor(R.color.ql_text_main));
        if (context == null || stockInfo == null || paramKey == null) {
            return stockItemData;
        }
        int yesterdayPrice;
        int colorKChange = context.getResources().getColor(R.color.ql_orange);
        context.getResources().getColor(R.color.ql_price_down);
        int colorKTextMain = context.getResources().getColor(R.color.ql_text_main);
        // A stock market, or an options index market as judged by market and zqlb, uses the
        // previous close. Every other market uses ZRJSJ.
        if (HqUtil.isgp(stockInfo.market) || HqUtil.isQqZs(stockInfo.market, stockInfo.zqlb)) {
            yesterdayPrice = stockInfo.yesterday;
        } else {
            yesterdayPrice = stockInfo.ZRJSJ;
        }
        // Wraps the whole switch so that any runtime failure, such as a null VOLUNIT, a null
        // pledge record or a null string from a helper, becomes a logged placeholder instead of an
        // exception.
        try {

            // paramKey was checked for null above, so unboxing it here cannot throw. Keys without
            // a case leave the initial placeholder unchanged.
            switch (paramKey) {
                case 1:
                    // For key 1, yesterday is passed as the value and now as the second argument,
                    // the reverse order from the keys that follow.
                    stockItemData = STD.getStockItemByPrice(context, stockInfo.yesterday, stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes);
                    break;
                case 2:
                    stockItemData = STD.getStockItemByPrice(context, stockInfo.open, yesterdayPrice, stockInfo.priceTimes, stockInfo.priceTimes);
                    break;
                case 3:
                    stockItemData = STD.getStockItemByPrice(context, stockInfo.high, yesterdayPrice, stockInfo.priceTimes, stockInfo.priceTimes);
                    break;
                case 4:
                    stockItemData = STD.getStockItemByPrice(context, stockInfo.low, yesterdayPrice, stockInfo.priceTimes, stockInfo.priceTimes);
                    break;
                case 5:
                    stockItemData = STD.getStockItemByPrice(context, stockInfo.now, yesterdayPrice, stockInfo.priceTimes, stockInfo.priceTimes);
                    break;
                case 6:
                    // Volume is the one plain-text field shown in the main text colour, not
                    // orange.
                    stockItemData = new StockItemData(CommonUtils.limitStringWidth(stockInfo.volume, stockInfo.VOLUNIT.shortValue()), colorKTextMain);
                    break;
                case 7:
                    stockItemData = new StockItemData(CommonUtils.limitStringWidth(stockInfo.amount, 100), colorKChange);
                    break;
                case 14:
                    stockItemData = new StockItemData(NumConverter.Int2Decimal(stockInfo.lb, 4, 2), colorKChange);
                    break;
                case 15:
                    if (stockInfo.hsl != 0) {
                        if (Math.abs(stockInfo.hsl) != Integer.MIN_VALUE) {
                            stockItemData = STD.getStockItemPercent(stockInfo.hsl, 2, 2);
                            break;
                        } else {
                            stockItemData = new StockItemData("--", colorKChange);
                            break;
                        }
                    } else {
                        stockItemData = new StockItemData(StockUtils.getHSL(stockInfo.volume, stockInfo.ltgb), colorKChange);
                        break;
                    }
                case 16:
                    stockItemData = STD.getStockItemByPrice_QQ(stockInfo.syl, 4, 2, true);
                    break;
                case 17:
                    stockItemData = STD.getStockItemByPrice_QQ(stockInfo.zd, stockInfo.priceTimes, stockInfo.priceTimes, true);
                    break;
                case 18:
                    stockItemData = new StockItemData(NumConverter.Int2Decimal(stockInfo.average, 4, stockInfo.priceTimes), colorKChange);
                    break;
                // Unlike byKeyGetValueForStock, key 23 and key 24 are both formatted as
                // percentages here.
                case 23:
                    stockItemData = STD.getStockItemPercent(stockInfo.zf, 2, 2);
                    break;
                case 24:
                    stockItemData = STD.getStockItemPercent(stockInfo.amplitude, 2, 2);
                    break;
                case 25:
                    stockItemData = STD.getStockItemByPrice_QQ(stockInfo.sj, 4, 2, false);
                    break;
                case 40:
                    stockItemData = STD.getStockItemPercent(stockInfo.wb, 2, 2);
                    break;
                case 42:
                    stockItemData = new StockItemData(CommonUtils.limitStringWidth(stockInfo.index_up, 1), colorKChange);
                    break;
                case 43:
                    stockItemData = new StockItemData(CommonUtils.limitStringWidth(stockInfo.index_same, 1), colorKChange);
                    break;
                case 44:
                    stockItemData = new StockItemData(CommonUtils.limitStringWidth(stockInfo.index_down, 1), colorKChange);
                    break;
                case 62:
                    stockItemData = new StockItemData(CommonUtils.limitStringWidth(stockInfo.npzl, stockInfo.VOLUNIT.shortValue()), colorKChange);
                    break;
                case 65:
                    // Starts from a blank item because both text and colour are set by hand below.
                    stockItemData = new StockItemData();
                    // 100L makes the multiplication run in long, so a large zd cannot overflow int
                    // before scaling. The result is then stripped of trailing zeros and a trailing
                    // decimal point.
                    String zd = CommonUtils.delEndPoint(CommonUtils.delEndZero(NumConverter.Long2Decimal(100L * stockInfo.zd, stockInfo.priceTimes, 0)));
                    // Only positive values get an explicit "+". A negative value keeps whatever
                    // sign the formatting produced, and zero uses the main text colour.
                    if (stockInfo.zd > 0) {
                        zd = "+" + zd;
                        stockItemData.colorId = SkinManager.getInstance().getColor(R.color.qlColorUp);
                    } else if (stockInfo.zd < 0) {
                        stockItemData.colorId = SkinManager.getInstance().getColor(R.color.qlColorDown);
                    } else {
                        stockItemData.colorId = SkinManager.getInstance().getColor(R.color.qlColorTextmain);
                    }
                    stockItemData.stockItem = zd;
                    break;
                case 68:
                    stockItemData = StockUtils.getStockItemByPrice(stockInfo.jjjz, 4, 4);
                    break;
                case 69:
                    stockItemData = StockUtils.getStockItemByPrice(stockInfo.mnjz, 4, 3);
                    break;
                case 70:
                    stockItemData = STD.getStockItemByPrice(context, stockInfo.upprice, yesterdayPrice, stockInfo.priceTimes, stockInfo.priceTimes);
                    break;
                case 71:
                    stockItemData = STD.getStockItemByPrice(context, stockInfo.downprice, yesterdayPrice, stockInfo.priceTimes, stockInfo.priceTimes);
                    break;
                case 72:
                    stockItemData = STD.getStockItemByPrice(context, stockInfo.buy, yesterdayPrice, stockInfo.priceTimes, stockInfo.priceTimes);
                    break;
                case 73:
                    stockItemData = STD.getStockItemByPrice(context, stockInfo.sell, yesterdayPrice, stockInfo.priceTimes, stockInfo.priceTimes);
                    break;
                case 75:
                    stockItemData = new StockItemData(CommonUtils.limitStringWidth(stockInfo.wpzl, stockInfo.VOLUNIT.shortValue()), colorKChange);
                    break;
                case 80:
                    // Keys 80 and 83 pass 1 as the width argument, whereas byKeyGetValueForStock
                    // passes VOLUNIT for key 80.
                    stockItemData = new StockItemData(CommonUtils.limitStringWidth(stockInfo.ltgb, 1), colorKChange);
                    break;
                case 83:
                    stockItemData = new StockItemData(CommonUtils.limitStringWidth(stockInfo.zgb, 1), colorKChange);
                    break;
                case 84:
                    stockItemData = new StockItemData(CommonUtils.limitStringWidth(stockInfo.ltsz, stockInfo.VOLUNIT.shortValue()), colorKChange);
                    break;
                case 85:
                    stockItemData = new StockItemData(CommonUtils.limitStringWidth(stockInfo.zsz, stockInfo.VOLUNIT.shortValue()), colorKChange);
                    break;
                case 86:
                    // Uses the three-argument limitStringWidth overload, which also receives the
                    // market.
                    stockItemData = new StockItemData(CommonUtils.limitStringWidth(stockInfo.kcbFX, 1, stockInfo.market), colorKChange);
                    break;
                case 90006:
                    stockItemData = STD.getStockItemByZRJSJPrice(context, stockInfo.jrjsj, stockInfo.ZRJSJ, stockInfo.priceTimes, stockInfo.priceTimes);
                    break;
                case 90009:
                    stockItemData = new StockItemData(String.valueOf(stockInfo.VOLUNIT), context.getResources().getColor(R.color.ql_yellow));
                    break;
                case 80000:
                    // The pledge record is looked up by zqdm in the app's common config file.
                    // initPledgedDate then fills in its dates using the holiday config, and it
                    // must run before the dates are read below.
                    HqPledgedBean pledgedBean = HqPledgedUtils.getPledgedBean(QlMobileApp.getInstance().getCommonConfigFile(), stockInfo.zqdm);
                    HqPledgedUtils.initPledgedDate(pledgedBean, HqPledgedUtils.getHolidayConfig());
                    // The text is the day count between the two finish dates followed by "天". The
                    // colour stays the placeholder's main text colour.
                    stockItemData.stockItem = DateUtils.daysBetween(pledgedBean.endFinishDate, pledgedBean.fristFinishDate) + "天";
                    break;
                case 125:
                    // If the helper returns null, calling contains on it throws, and the catch
                    // block turns that into a placeholder.
                    stockItemData.stockItem = STD.getZxcjfs(stockInfo.zxcjfs);
                    // Text without a "-" is coloured yellow. Text that contains one keeps the main
                    // text colour.
                    if (!stockItemData.stockItem.contains("-")) {
                        stockItemData.colorId = SkinManager.getInstance().getColor(R.color.qlColorYellow);
                        break;
                    }
                    break;
                case 126:
                    stockItemData = StockUtils.getStockItemByPrice(stockInfo.ppzxj, 0, stockInfo.priceTimes, 2);
                    break;
                case 127:
                    // Keys 127 and 128 replace only the text, so they keep the main text colour of
                    // the initial placeholder.
                    stockItemData.stockItem = CommonUtils.limitStringWidth(stockInfo.ppcjl, stockInfo.VOLUNIT.shortValue(), stockInfo.market);
                    break;
                case 128:
                    stockItemData.stockItem = CommonUtils.limitAmountWidth(stockInfo.ppcje, 100, stockInfo.market);
                    break;
                case 160:
                case 501:
                    stockItemData = new StockItemData(CommonUtils.limitStringWidth(stockInfo.cc, stockInfo.VOLUNIT.shortValue()), colorKChange);
                    break;
                case 163:
                    // Passes ZRJSJ as both the value and the comparison price.
                    stockItemData = STD.getStockItemByZRJSJPrice(context, stockInfo.ZRJSJ, stockInfo.ZRJSJ, stockInfo.priceTimes, stockInfo.priceTimes);
                    break;
                case 171:
                    stockItemData = STD.getStockItemByPrice_QQ(stockInfo.llPrice, stockInfo.priceTimes, stockInfo.priceTimes, false);
                    break;
                case 172:
                    stockItemData = STD.getStockItemByPrice_QQ(stockInfo.Delta, 4, 4, true);
                    break;
                case 173:
                    stockItemData = STD.getStockItemByPrice_QQ(stockInfo.Gamma, 4, 4, true);
                    break;
                case 174:
                    stockItemData = STD.getStockItemByPrice_QQ(stockInfo.Vega, 4, 4, true);
                    break;
                case 175:
                    stockItemData = STD.getStockItemByPrice_QQ(stockInfo.Theta, 4, 4, true);
                    break;
                case 176:
                    stockItemData = STD.getStockItemByPrice_QQ(stockInfo.Rho, 4, 4, true);
                    break;
                case 177:
                    stockItemData = STD.getStockItemByPrice_QQ(stockInfo.yjl, 2, 2, true);
                    break;
                case 178:
                    stockItemData = STD.getStockItemByPrice_QQ(stockInfo.inValue, stockInfo.priceTimes, stockInfo.priceTimes, false);
                    break;
                case 179:
                    stockItemData = STD.getStockItemByPrice_QQ(stockInfo.timeValue, stockInfo.priceTimes, stockInfo.priceTimes, false);
                    break;
                case 180:
                    // Keys 180 and 181 pass now as an extra argument to the five-argument helper.
                    // The last flag is false for 180 and true for 181.
                    stockItemData = STD.getStockItemByPrice_QQ(stockInfo.gg, stockInfo.now, 4, 3, false);
                    break;
                case 181:
                    stockItemData = STD.getStockItemByPrice_QQ(stockInfo.zsgg, stockInfo.now, 4, 3, true);
                    break;
                case 182:
                    stockItemData = STD.getStockItemPercent(stockInfo.xsd, 2, 2);
                    break;
                case 183:
                    stockItemData = STD.getStockItemByPrice_QQ(stockInfo.yb, 2, 2, false);
                    break;
                case 189:
                    // Options markets get a value computed by DateUtils.getSurplus. Other markets
                    // show dqDate reformatted from yyyyMMdd to yyyy-MM-dd, in the main text
                    // colour.
                    if (HqUtil.isQq(stockInfo.market)) {
                        stockItemData = DateUtils.getSurplus(context, stockInfo.dqDate);
                    } else {
                        stockItemData = new StockItemData();
                        stockItemData.stockItem = DateUtils.convertorDate("yyyyMMdd", "yyyy-MM-dd", String.valueOf(stockInfo.dqDate));
                    }
                    break;
                case 502:
                    // Passes orange as the text colour, while the batch path passes blue for key
                    // 502.
                    stockItemData = getStockItemDataByCangCha(context, stockInfo, colorKChange);
                    break;
            }
        } catch (Exception e) {
            // A fresh placeholder replaces any item that a case may have half-modified before the
            // failure.
            stockItemData = new StockItemData(SkinManager.getInstance().getColor(R.color.ql_text_main));
            L.e(TAG, e.getMessage());
        }

        return stockItemData;
    }


}
