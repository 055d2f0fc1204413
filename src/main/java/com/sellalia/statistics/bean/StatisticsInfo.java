package com.sellalia.statistics.bean;

/**
 * Option market statistics of one underlying: each indicator for calls (first...) and puts
 * (second...). A summary reply ([13,54]/[13,116]) fills one for the trade date; a detail reply
 * ([13,55]/[13,117]) gives one per strike price (price, scaled by 10^4). code, tradeMonth and
 * tradeDate make the request; pageId is the page the reply answers.
 */
public class StatisticsInfo {
    public String code;
    public long tradeMonth;
    public long tradeDate;
    public int price;
    public int pageId;

    public long firstVolume;            //认购成交量
    public long secondVolume;           //认沽成交量
    public double firstAmount;          //认购成交额
    public double secondAmount;         //认沽成交额
    public long firstNetBuyVolume;      //认购净买量
    public long secondNetBuyVolume;     //认沽净买量
    public long firstPosition;          //认购持仓量
    public long secondPosition;         //认沽持仓量
    public long firstPositionChange;    //认购持仓量变化
    public long secondPositionChange;   //认沽持仓量变化
    public float firstVolatility;       //认购隐含波动率
    public float secondVolatility;      //认沽隐含波动率
    public float firstMaxPain;          //认购最痛点位
    public float secondMaxPain;         //认沽最痛点位
}
