package com.sellalia.utils;

import android.content.Context;
import android.util.SparseArray;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;
import com.sellalia.common.bean.StockDictInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.statistics.bean.StatisticsInfo;
import com.sellalia.statistics.bean.StatisticsItemData;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * String, field, byte-buffer and quote-formatting helpers.
 * Fields: getValue(s, n, sep) returns the n-th (1-based) field of s split by sep, "" when there is
 * none; getPara(s, key, eq, sep) returns the value of "key" in "k1=v1,k2=v2". Text fields of the
 * protocol (strcpy, dicstrcpy, decodeField) are NUL-padded bytes in the charset the app's own encoders
 * write (getBytes(), UTF-8 on Android).
 */
public final class STD {
    private static final Charset TEXT = Charset.forName("UTF-8");
    private static final String PLACEHOLDER = "- - - -";

    private STD() {
    }

    // ---- fields of separated strings ----

    public static String getValue(String src, int index, char sep) {
        if (src == null || index < 1) {
            return "";
        }
        int start = 0;
        for (int i = 1; i < index; i++) {
            int pos = src.indexOf(sep, start);
            if (pos < 0) {
                return "";
            }
            start = pos + 1;
        }
        int end = src.indexOf(sep, start);
        return end < 0 ? src.substring(start) : src.substring(start, end);
    }

    public static int getValueInt(String src, int index, char sep) {
        return getValueInt(src, index, sep, 0);
    }

    public static int getValueInt(String src, int index, char sep, int defaultValue) {
        String value = getValue(src, index, sep).trim();
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String getPara(String src, String key, char eq, char sep) {
        if (src == null || key == null) {
            return "";
        }
        for (String item : src.split(java.util.regex.Pattern.quote(String.valueOf(sep)))) {
            int pos = item.indexOf(eq);
            if (pos > 0 && item.substring(0, pos).trim().equals(key)) {
                return item.substring(pos + 1);
            }
        }
        return "";
    }

    public static int getParaInt(String src, String key, char eq, char sep) {
        try {
            return Integer.parseInt(getPara(src, key, eq, sep).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "host:port": index 0 gives the host, 1 the port. */
    public static String getIpOrPort(String address, int index) {
        return getValue(address, index + 1, ':').trim();
    }

    // ---- C-style byte buffers ----

    /** Zero-fills len bytes of dst from offset. */
    public static void memset(byte[] dst, int offset, int len) {
        if (dst == null) {
            return;
        }
        int end = Math.min(dst.length, offset + len);
        for (int i = Math.max(0, offset); i < end; i++) {
            dst[i] = 0;
        }
    }

    /** Zero-fills len ints of dst from offset. */
    public static void memsetNew(int[] dst, int offset, int len) {
        if (dst == null) {
            return;
        }
        int end = Math.min(dst.length, offset + len);
        for (int i = Math.max(0, offset); i < end; i++) {
            dst[i] = 0;
        }
    }

    /** Copies len bytes from the start of src to dst at offset. */
    public static void memcpy(byte[] dst, byte[] src, int offset, int len) {
        System.arraycopy(src, 0, dst, offset, len);
    }

    public static int strlen(byte[] src) {
        return src == null ? 0 : strlen(src, 0, src.length);
    }

    /** Bytes before the first NUL, at most len. */
    public static int strlen(byte[] src, int offset, int len) {
        int end = Math.min(src.length, offset + len);
        int i = offset;
        while (i < end && src[i] != 0) {
            i++;
        }
        return i - offset;
    }

    public static int getByteStringLen(byte[] src, int offset, int len) {
        return strlen(src, offset, len);
    }

    /** Compares the first len bytes as C strings: 0 when equal. */
    public static int strncmp(byte[] a, byte[] b, int len) {
        for (int i = 0; i < len; i++) {
            int ca = i < a.length ? a[i] & 0xff : 0;
            int cb = i < b.length ? b[i] & 0xff : 0;
            if (ca != cb) {
                return ca - cb;
            }
            if (ca == 0) {
                return 0;
            }
        }
        return 0;
    }

    /** Index of the first occurrence of pattern in src[start, length), or -1. */
    public static int bytechr(byte[] src, int start, byte[] pattern, int length) {
        int end = Math.min(src.length, length) - pattern.length;
        for (int i = start; i <= end; i++) {
            int j = 0;
            while (j < pattern.length && src[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    /** A NUL-padded text field of len bytes. */
    public static String strcpy(byte[] src, int offset, int len) {
        return new String(src, offset, strlen(src, offset, len), TEXT);
    }

    public static String dicstrcpy(byte[] src, int offset, int len) {
        return strcpy(src, offset, len);
    }

    public static String decodeField(byte[] src, int offset, int len) throws UnsupportedEncodingException {
        return new String(src, offset, strlen(src, offset, len), "UTF-8").trim();
    }

    // ---- times and states ----

    /** Minutes since midnight as "HH:mm". */
    public static String getTimeSringhhmm(int minutes) {
        return String.format("%02d:%02d", (minutes / 60) % 24, minutes % 60);
    }

    /** Trading phase of an option, from the first character of its status code. */
    public static String getQQStatus(byte market, String status) {
        if (status == null || status.isEmpty()) {
            return "--";
        }
        switch (status.charAt(0)) {
            case 'S':
                return "启动";
            case 'O':
                return "开盘集合竞价";
            case 'C':
                return market == 19 ? "收盘集合竞价" : "集合竞价";
            case 'U':
                return "收盘集合竞价";
            case 'T':
                return "连续交易";
            case 'B':
                return "休市";
            case 'E':
                return "闭市";
            case 'V':
                return "波动性中断";
            case 'P':
            case 'H':
                return "临时停牌";
            case 'M':
                return "可恢复熔断";
            case 'N':
                return "不可恢复熔断";
            case 'A':
                return "盘后交易";
            default:
                return "--";
        }
    }

    /** Opening restriction of an option, from the third character of its status code. */
    public static String getQQStatus3(byte market, String status) {
        if (status == null || status.length() < 3) {
            return "";
        }
        switch (status.charAt(2)) {
            case '0':
                return "不限制开仓";
            case '1':
                return "限制备兑开仓";
            case '2':
                return "限制卖出开仓";
            case '3':
                return "限制卖出开仓、备兑开仓";
            case '4':
                return "限制买入开仓";
            case '5':
                return "限制买入开仓、备兑开仓";
            case '6':
                return "限制买入开仓、卖出开仓";
            case '7':
                return "限制买入开仓、卖出开仓、备兑开仓";
            default:
                return "";
        }
    }

    /** Name of a trading type of the Shenzhen bond market (成交方式). */
    private static String getTradingTypeName(int type) {
        switch (type) {
            case 1:
                return "匹配";
            case 2:
                return "协商";
            case 3:
                return "点击";
            case 4:
                return "询价";
            case 5:
                return "竞买";
            default:
                return "";
        }
    }

    /**
     * State of the sub trading phases of a Shenzhen bond ('1' or 'H': that trading type is
     * suspended): "正常交易" when none is suspended, "临时停牌" when all are, else the names of the
     * suspended trading types; "" without phases.
     */
    public static String getSubTradingPhaseCodeStatus(List<StockDictInfo.SZBSubPhaseBase> phases) {
        if (phases == null || phases.isEmpty()) {
            return "";
        }
        StringBuilder suspended = new StringBuilder();
        int count = 0;
        for (StockDictInfo.SZBSubPhaseBase phase : phases) {
            if ("1".equals(phase.subTradingPhaseCode) || "H".equals(phase.subTradingPhaseCode)) {
                count++;
                String name = getTradingTypeName(phase.tradingType);
                if (!name.isEmpty()) {
                    suspended.append(suspended.length() > 0 ? "、" : "").append(name);
                }
            }
        }
        if (count == 0) {
            return "正常交易";
        }
        return count == phases.size() ? "临时停牌" : suspended.toString();
    }

    /** Trading type of the latest deal (最新成交方式), "- -" when unknown. */
    public static String getZxcjfs(byte zxcjfs) {
        String name = getTradingTypeName(zxcjfs);
        return name.isEmpty() ? "- -" : name + "成交";
    }

    // ---- quote values ----

    public static int getColorId(double value, boolean bySign) {
        if (!bySign || value == 0) {
            return SkinManager.getInstance().getColor(R.color.qlColorTextmain);
        }
        return SkinManager.getInstance().getColor(value > 0 ? R.color.qlColorUp : R.color.qlColorDown);
    }

    /** price as a decimal of priceTimes implied places, coloured against basePrice. */
    public static StockItemData getStockItemByPrice(Context context, int price, int basePrice, int priceTimes, int point) {
        return StockUtils.getStockItemByPrice(price, basePrice, priceTimes, point);
    }

    /** Like getStockItemByPrice, against the previous settlement price (昨日结算价). */
    public static StockItemData getStockItemByZRJSJPrice(Context context, int price, int zrjsj, int priceTimes, int point) {
        return StockUtils.getStockItemByPrice(price, zrjsj, priceTimes, point);
    }

    public static StockItemData getStockItemByPriceForDialog(Context context, int price, int basePrice, int priceTimes, int point) {
        return StockUtils.getStockItemByPrice(price, basePrice, priceTimes, point);
    }

    /** Change of price from basePrice, coloured by its sign. */
    public static StockItemData getStockItemByZD(Context context, int price, int basePrice, int priceTimes, int point) {
        if (price == 0 || basePrice == 0) {
            return new StockItemData(PLACEHOLDER, getColorId(0, false));
        }
        return getStockItemByPrice_QQ(price - basePrice, priceTimes, point, true);
    }

    /** Change of price from basePrice in percent, two places, coloured by its sign. */
    public static StockItemData getStockItemByOpenClose(Context context, int price, int basePrice) {
        if (price == 0 || basePrice == 0) {
            return new StockItemData(PLACEHOLDER, getColorId(0, false));
        }
        BigDecimal percent = BigDecimal.valueOf((long) (price - basePrice) * 100)
                .divide(BigDecimal.valueOf(basePrice), 2, RoundingMode.HALF_UP);
        return new StockItemData(percent.toPlainString() + "%", getColorId(percent.doubleValue(), true));
    }

    /** value / 10^priceTimes to point places; bySign colours it up or down, else main text. */
    public static StockItemData getStockItemByPrice_QQ(int value, int priceTimes, int point, boolean bySign) {
        String text = NumConverter.Long2Decimal(value, priceTimes, point);
        StockItemData item = new StockItemData(text, getColorId(value, bySign));
        item.compareFlag = value > 0 ? 0 : value < 0 ? -2 : -1;
        return item;
    }

    /** As the four-argument form; without a latest price (now 0) the value means nothing. */
    public static StockItemData getStockItemByPrice_QQ(int value, int now, int priceTimes, int point, boolean bySign) {
        if (now == 0) {
            return new StockItemData(PLACEHOLDER, getColorId(0, false));
        }
        return getStockItemByPrice_QQ(value, priceTimes, point, bySign);
    }

    public static StockItemData getStockItemPercent(int value, int priceTimes, int point) {
        return new StockItemData(NumConverter.Long2Decimal(value, priceTimes, point) + "%", getColorId(0, false));
    }

    // ---- T-quote board ----

    /**
     * Rebuilds the rows of a T-quote board from stockInfos, which holds call and put of each
     * strike in turn (call at 2n, put at 2n+1): the call's fields go to left, the put's to right,
     * the strike to items.
     */
    public static void resetListTxData(Context context, CopyOnWriteArrayList<StockInfo> stockInfos,
                                       List<SparseArray<StockItemData>> left, List<SparseArray<StockItemData>> right,
                                       List<StockItemData> items, List<Integer> columnKeys) {
        resetTdatasAndHighLightIndex(context, stockInfos, left, right, items, columnKeys, null, null, -1);
    }

    /**
     * As resetListTxData, and also lists the calls and puts shown and returns the row of the
     * strike the server marks as nearest the underlying ('H'), or -1. priceTimes -1 formats each
     * strike with its own precision.
     */
    public static int resetTdatasAndHighLightIndex(Context context, List<StockInfo> stockList,
                                                   List<SparseArray<StockItemData>> left, List<SparseArray<StockItemData>> right,
                                                   List<StockItemData> mid, List<Integer> fieldIds,
                                                   List<StockInfo> leftStocks, List<StockInfo> rightStocks, int priceTimes) {
        left.clear();
        right.clear();
        mid.clear();
        if (leftStocks != null) {
            leftStocks.clear();
        }
        if (rightStocks != null) {
            rightStocks.clear();
        }
        int highlight = -1;
        if (stockList == null) {
            return highlight;
        }
        int rows = (stockList.size() + 1) / 2;
        for (int row = 0; row < rows; row++) {
            StockInfo call = stockList.get(row * 2);
            StockInfo put = row * 2 + 1 < stockList.size() ? stockList.get(row * 2 + 1) : null;
            left.add(HqFiledToObject.byKeyGetValue(context, call, fieldIds));
            right.add(HqFiledToObject.byKeyGetValue(context, put, fieldIds));
            if (leftStocks != null) {
                leftStocks.add(call);
            }
            if (rightStocks != null && put != null) {
                rightStocks.add(put);
            }
            boolean light = call.isHighlightShow == 'H' || (put != null && put.isHighlightShow == 'H');
            if (light && highlight == -1) {
                highlight = row;
            }
            int times = priceTimes < 0 ? call.priceTimes : priceTimes;
            StockItemData item = new StockItemData(NumConverter.Long2Decimal(call.zxj, call.priceTimes, times),
                    SkinManager.getInstance().getColor(R.color.ql_txbj_zxj_filed_text));
            item.isLight = light;
            item.bgColorId = SkinManager.getInstance().getColor(light ? R.color.ql_txbj_zxj : R.color.ql_txbj_zxj_default_bg);
            mid.add(item);
        }
        return highlight;
    }

    // ---- market statistics ----

    /**
     * Fills the value columns of the statistics table rows (row 0 is the header and stays as
     * given): calls, puts and, with mode 0, their sum or, with mode 1, puts to calls (PCR). The
     * values come from the contracts of the list when stocks is given, else from info.
     */
    public static List<StatisticsItemData> getListStatisticsItemData(List<StatisticsItemData> rows, List<StockInfo> stocks,
                                                                     StatisticsInfo info, int mode) {
        List<StatisticsItemData> result = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            StatisticsItemData row = rows.get(i);
            result.add(row);
            if (i == 0) {
                continue;
            }
            int indicator = getStatisticsIndicator(row.getType());
            if (indicator < 0 || (stocks == null && info == null)) {
                continue;
            }
            if (indicator == 6) {
                row.setRenGouValue("--");
                row.setRenGuValue("--");
                row.setAllValue(stocks != null ? maxPain(stocks) : format2(Math.min(info.firstMaxPain, info.secondMaxPain)));
                continue;
            }
            double call = stocks != null ? sumStocks(stocks, true, indicator) : infoValue(info, true, indicator);
            double put = stocks != null ? sumStocks(stocks, false, indicator) : infoValue(info, false, indicator);
            row.setRenGouValue(format2(call));
            row.setRenGuValue(format2(put));
            if (mode == 1) {
                row.setAllValue(call == 0 ? "--" : format2(put / call));
            } else {
                row.setAllValue(indicator == 5 ? "--" : format2(call + put));
            }
        }
        return result;
    }

    private static int getStatisticsIndicator(String type) {
        if (type == null) {
            return -1;
        }
        String[] names = {"成交量", "成交额", "净买量", "持仓量", "持仓量变化", "隐含波动率", "最痛点位"};
        for (int i = names.length - 1; i >= 0; i--) {
            if (type.contains(names[i]) || (i == 6 && type.contains("最疼点位"))) {
                return i;
            }
        }
        return -1;
    }

    private static double sumStocks(List<StockInfo> stocks, boolean calls, int indicator) {
        double sum = 0;
        int count = 0;
        for (StockInfo s : stocks) {
            if ((s.stockType == 0) != calls) {
                continue;
            }
            double unit = s.VOLUNIT == null || s.VOLUNIT == 0 ? 1 : s.VOLUNIT;
            count++;
            switch (indicator) {
                case 0:
                    sum += s.volume / unit;
                    break;
                case 1:
                    sum += s.amount / 100.0;
                    break;
                case 2:
                    for (int j = 0; j < s.buyvolume.length; j++) {
                        sum += (s.buyvolume[j] - s.sellvolume[j]) / unit;
                    }
                    break;
                case 3:
                    sum += s.cc / unit;
                    break;
                case 4:
                    sum += (s.cc - s.zrcc) / unit;
                    break;
                case 5:
                    sum += s.yb / 100.0;
                    break;
                default:
                    break;
            }
        }
        return indicator == 5 && count > 0 ? sum / count : sum;
    }

    private static double infoValue(StatisticsInfo info, boolean calls, int indicator) {
        switch (indicator) {
            case 0:
                return calls ? info.firstVolume : info.secondVolume;
            case 1:
                return calls ? info.firstAmount : info.secondAmount;
            case 2:
                return calls ? info.firstNetBuyVolume : info.secondNetBuyVolume;
            case 3:
                return calls ? info.firstPosition : info.secondPosition;
            case 4:
                return calls ? info.firstPositionChange : info.secondPositionChange;
            case 5:
                return 100 * (calls ? info.firstVolatility : info.secondVolatility);
            default:
                return 0;
        }
    }

    /** The strike at which the holders of all open contracts would get the least. */
    private static String maxPain(List<StockInfo> stocks) {
        double bestStrike = 0;
        double bestPayout = Double.MAX_VALUE;
        for (StockInfo at : stocks) {
            double strike = at.zxj / Math.pow(10, at.priceTimes);
            double payout = 0;
            for (StockInfo s : stocks) {
                double c = s.zxj / Math.pow(10, s.priceTimes);
                payout += (s.stockType == 0 ? Math.max(strike - c, 0) : Math.max(c - strike, 0)) * s.cc;
            }
            if (payout < bestPayout) {
                bestPayout = payout;
                bestStrike = strike;
            }
        }
        return stocks.isEmpty() ? "--" : format2(bestStrike);
    }

    private static String format2(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
