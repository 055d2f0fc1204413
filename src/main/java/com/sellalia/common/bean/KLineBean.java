/*
 * Parameters of one K-line request, with defaults for style, period, date range and count, plus a
 * copy helper.
 */
package com.sellalia.common.bean;

public class KLineBean {
    public byte market; //市场代码
    public String code; //证券代码
    public byte style = 1;

    // 周期
    public byte period = 1;

    public byte zqlb;                 //证券类别
    public byte originalPeriod;     //原始周期
    public int startdate = 0;
    public int lastdate = 20481231;
    public short num = 240;

    public int showNum;//这次请求需要显示多少个数据，客户端用

    public KLineBean() {
    }

    /**
     * Returns null for a null bean instead of throwing; otherwise it delegates to the copy
     * constructor.
     */
    public static KLineBean clone(KLineBean bean) {
        if (bean == null) {
            return null;
        }
        return new KLineBean(bean);
    }

    /**
     * Copies every field except showNum, so a copy starts with showNum 0.
     */
    public KLineBean(KLineBean bean) {
        this.market = bean.market;
        this.code = bean.code;
        this.style = bean.style;
        this.period = bean.period;
        this.startdate = bean.startdate;
        this.lastdate = bean.lastdate;
        this.num = bean.num;
        this.zqlb = bean.zqlb;
        this.originalPeriod = bean.originalPeriod;
    }
}
