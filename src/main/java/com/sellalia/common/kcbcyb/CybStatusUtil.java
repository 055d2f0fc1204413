/*
 * Turns single-character status codes from Hq45Bean and Hq46Bean into display text and yes/no
 * checks. getStatusText and isClosed read one slot of hq45Bean.array, chosen by position. The
 * Hq46Bean methods read its tradeStatus and stockStatus fields. Unlisted codes fall back to the
 * "----" placeholder, or in getStatusDescription to no text at all.
 */
package com.sellalia.common.kcbcyb;

import com.sellalia.common.bean.Hq45Bean;
import com.sellalia.common.bean.Hq46Bean;

public class CybStatusUtil {

    /**
     * 获取交易状态文本
     */
    public static String getStatusText(Hq45Bean hq45Bean,int position) {
        // The placeholder returned for a null bean, a null array, a null slot or any code not
        // listed below.
        String text = "----";

        if (hq45Bean == null || hq45Bean.array == null)
            return text;

        // Held as Character rather than char, so a null slot is caught before the switch unboxes
        // it.
        Character statusChar = hq45Bean.array.get(position);
        if (statusChar == null) return text;

        switch (statusChar) {
            case 'S':
                text = "启动（开市前）";
                break;
            case 'O':
                text = "开盘集合竞价";
                break;
            case 'A':
                text = "盘后交易";
                break;
            case 'C':
                text = "收盘集合竞价";
                break;
            case 'T':
                text = "连续竞价";
                break;
            case 'B':
                text = "休市";
                break;
            case 'E':
                text = "已闭市";
                break;
            case 'I':
                text = "接受申报";
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * True only when the slot at position holds 'E', the same code getStatusText maps to its
     * closing text. A null bean, array or slot gives false.
     */
    public static boolean isClosed(Hq45Bean hq45Bean,int position) {
        boolean isClosed = false;
        if (hq45Bean != null && hq45Bean.array != null && hq45Bean.array.get(position) != null) {
            if (hq45Bean.array.get(position) == 'E') {
                isClosed = true;
            }
        }
        return isClosed;
    }

    /**
     * The codes 'H', 'V' and 'Y' count as suspended; these are the three tradeStatus codes that
     * getTradeStatusText describes. A null bean is not suspended.
     */
    public static boolean isSuspended(Hq46Bean hq46Bean) {
        if (hq46Bean == null) return false;
        char tradeStatus = hq46Bean.tradeStatus;
        return tradeStatus == 'H'
                || tradeStatus == 'V'
                || tradeStatus == 'Y';
    }

    public static boolean isNewListing(Hq46Bean hq46Bean) {
        if (hq46Bean == null) return false;
        // Only 'N' counts; 'M', 'B' and 'A' give false.
        return hq46Bean.stockStatus == 'N';
    }

    /**
     * Returns text for the three suspended tradeStatus codes; any other code gives the
     * placeholder.
     */
    public static String getTradeStatusText(Hq46Bean hq46Bean) {
        switch (hq46Bean.tradeStatus) {
            case 'Y':
                return "全天停牌";
            case 'V':
                return "波动性中断";
            case 'H':
                return "暂停交易";
            default:
                return "----";
        }
    }

    // 股票状态 M-恢复上市首日 N-上市首日 B-上市初期 A-退市整理期
    public static String getStatusDescription(Hq46Bean hq46Bean) {
        // A null bean gives the placeholder rather than an empty description.
        if (hq46Bean == null) return "----";
        // Builds the trade text, a space, then the stock text, and each part is empty when its
        // code is unlisted. For example, tradeStatus 'Y' with stockStatus 'Z' gives the 'Y' text
        // and a trailing space, and two unlisted codes give a lone space.
        StringBuilder builder = new StringBuilder();
        switch (hq46Bean.tradeStatus) {
            case 'Y':
                builder.append("全天停牌");
                break;
            case 'V':
                builder.append("波动性中断");
                break;
            case 'H':
                builder.append("暂停交易");
                break;
        }

        // The space is appended every time, so a stock text on its own comes out with a leading
        // space.
        builder.append(" ");
        switch (hq46Bean.stockStatus) {
            case 'N':
                builder.append("上市首日");
                break;
            case 'B':
                builder.append("上市初期");
                break;
            case 'A':
                builder.append("退市整理期");
                break;
            case 'M':
                builder.append("恢复上市首日");
                break;
        }
        return builder.toString();
    }
}
