/*
 * One point of an intraday trend series: price limits, latest and average price, volume and amount
 * for the point and in total, open interest, assorted flow figures, and the screen coordinates
 * pointX and pointY used to draw it.
 */
package com.sellalia.common.bean;

public class TrendInfo {
    public int fallLimit;//下限价格
    public int oneLimit;//一档价格
    public int riseLimit;//上限价格
    public int average;
    public int now;
    public long volume;
    public long amount;
    public long ccl = 0;//持仓量
    /**
     * hqTime starts as the string "0930" while hqTimeInt starts at 0, so the two can disagree
     * until both are set.
     */
    public String hqTime = "0930";//行情时间
    public int hqTimeInt;//行情时间
    public short dphlzzc;
    public int hlz;
    public int lb;//量比
    public int lbc;
    public int jjc;
    public short sjc;
    public int xjc;
    public long totalVolume;
    public long totalAmount;

    public long volume_s;
    public int amount_s;

    public double amount_double;
    public float pointX;
    public float pointY;

    public int BUY_CASH_SPEED;
    public int SELL_CASH_SPEED;
    public int LJZLDX;
    public long kc;
    public long pc;
    public double ZLDX_DDX;

    public long WBZL;
    public long WSZL;
    public long ZLZJL;
    public long toadayDealVol;//今日成交量
    public int toadydealState = 0;//状态标记

    public long Kcbamount;
    public long Kcbvolume;
    public long kcb_cyb_amount;
    public long kcb_cyb_volume;
}
