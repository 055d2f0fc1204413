/*
 * Names the order price-type codes as strings: "01" to "06" for the six market-order kinds, "-01"
 * for a limit order and "-02" for after-hours fixed price. Each check first returns false for
 * input that StringUtils.isEmpty rejects, then compares the whole string against its group's
 * codes.
 */
package com.sellalia.utils;

import cn.seldato.skin.manager.util.StringUtils;

public class PriceTypeUtils {
    /**
     * 市价委托 本方最优；
     */
    public static final String SJWT_BEST_PRICE_THIS = "01";
    /**
     * 市价委托 对方最优；
     */
    public static final String SJWT_BEST_PRICE_OTHER = "02";
    /**
     * 市价委托 即时成交剩余撤销；
     */
    public static final String SJWT_BARGAIN_AND_CANCEL = "03";
    /**
     * 市价委托 五档即成剩撤；
     */
    public static final String SJWT_BARGAIN_AND_CANCEL_FIVE = "04";
    /**
     * 市价委托 全额成交或撤销；
     */
    public static final String SJWT_BARGAIN_OR_CANCEL_ALL = "05";
    /**
     * 市价委托 五档即成转限价；
     */
    public static final String SJWT_BARGAIN_AND_NOW_FIVE = "06";

    /**
     * 限价单
     */
    public static final String XJWT = "-01";
    /**
     * 盘后定价
     */
    public static final String PHDJ = "-02";


    public static boolean isShiJia(String priceType){
        if(StringUtils.isEmpty((CharSequence) priceType)){
            return false;
        }
        // Matching is by whole code text, so "1" or "001" is not a market code even though it
        // reads as the same number.
        return StringUtils.equals(priceType,PriceTypeUtils.SJWT_BEST_PRICE_THIS)
                ||StringUtils.equals(priceType,PriceTypeUtils.SJWT_BEST_PRICE_OTHER)
                || StringUtils.equals(priceType,PriceTypeUtils.SJWT_BARGAIN_AND_CANCEL)
                ||StringUtils.equals(priceType,PriceTypeUtils.SJWT_BARGAIN_AND_CANCEL_FIVE)
                ||StringUtils.equals(priceType,PriceTypeUtils.SJWT_BARGAIN_OR_CANCEL_ALL)
                ||StringUtils.equals(priceType,PriceTypeUtils.SJWT_BARGAIN_AND_NOW_FIVE);
    }

    public static boolean isXianJia(String priceType){
        if(StringUtils.isEmpty((CharSequence) priceType)){
            return false;
        }
        // The sign matters: "01" is a market code, and only "-01" counts as a limit order.
        return StringUtils.equals(priceType,PriceTypeUtils.XJWT);
    }

    public static boolean isPanHouDingJia(String priceType){
        if(StringUtils.isEmpty((CharSequence) priceType)){
            return false;
        }
        return StringUtils.equals(priceType,PriceTypeUtils.PHDJ);
    }
}
