/*
 * Checks trading time for a StockInfo. isAvaiable tests a minute value against sessions, getHqTime
 * turns an HHMMSS time into that minute count, and isEndTime matches a session end exactly.
 */
package com.sellalia.utils;

import com.sellalia.common.bean.StockInfo;

public class HqDataUtils {
    /**判断固定的时间是否在交易中*/
    public static boolean isAvaiable(int time,StockInfo rtData){
        if(HqStockTypeUtil.isKCB_CYB(rtData.market,rtData.zqlb)){
            // Bounds are inclusive; getHqTime(93000) gives 570, the first accepted value, while
            // 691 to 779 is rejected.
            if((time >= 570 && time <= 690) || (time >= 780 && time <= 930)){
                return true;
            }
            return false;
        }
        int num = rtData.timeNum;
        // Reads only the first timeNum entries of both arrays, so each array must hold at least
        // that many.
        for(int i = 0 ; i < num ; i++){
            int begin = rtData.beginTimeInt[i];
            int end = rtData.lastTimeInt[i];
            if(time >= begin && time <= end){
                return true;
            }
        }

        return false ;
    }

    /** 把时分秒转化为成分钟 */
    public static int getHqTime(int time) {
        // Seconds drop out: 93015 gives hour 930, hm 30 and h 9, so the result is 570.
        int hour = time / 100;
        int hm = hour % 100;
        int h = hour / 100;

        return h * 60 + hm;
    }

    /** 判断是否交易结束 */
    public static boolean isEndTime(int time, StockInfo stockInfo) {
        int num = stockInfo.timeNum;
        for(int i = 0 ; i < num ; i++){
            int end = stockInfo.lastTimeInt[i];
            // Exact match only, so a time past the last end returns false.
            if (time == end) {
                return true;
            }
        }
        return false;
    }
}
