/*
 * One K-line bar with its time, integer prices, volumes, amount and several per-bar figures.
 */
package com.sellalia.common.bean;

public class KLineInfo {

    public int time; // K线时间
    public int open; // K线开盘价
    public int close; // K线收盘价
    public int high; // K线最高价
    public int low; // K线最低价
    public long volume;// 成交量
    public long volume_s;// 成交量
    public long amount; // 成交金额
    public long ccl; // 持仓量
    public boolean isFirstKLine; // 是否是第一根K线

    public int date; //当前数据归属日期

    public int jsj; // 结算价
    public int qrbz; // 确认标志
    public int yesterday; // 昨收
    public int ZLCC; // 主力持仓
    public int ZLHYD; // 主力活跃度 %
    public int ZLDX; // 主力动向 %
    public int MMQ; // 买卖强 %
    public int qldate;

    public KLineInfo() {

    }

    /**
     * Copies only time, the four prices, both volumes, amount, jsj, yesterday and ZLCC. The fields
     * ccl, isFirstKLine, date, qrbz, ZLHYD, ZLDX, MMQ and qldate keep this object's own values.
     */
    public void cloneValue(KLineInfo kLineInfo){
        this.time = kLineInfo.time;
        this.open = kLineInfo.open;
        this.close = kLineInfo.close;
        this.high = kLineInfo.high;
        this.low = kLineInfo.low;
        this.volume = kLineInfo.volume;
        this.volume_s = kLineInfo.volume_s;
        this.amount = kLineInfo.amount;
        this.jsj = kLineInfo.jsj;
        this.yesterday = kLineInfo.yesterday;
        this.ZLCC = kLineInfo.ZLCC;
    }
}
