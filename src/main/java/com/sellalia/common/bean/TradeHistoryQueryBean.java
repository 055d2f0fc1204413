package com.sellalia.common.bean;

/**
 * Request for the orders or deals between two dates.
 */
public class TradeHistoryQueryBean extends TradeBaseBean {
    public String startDate;// 开始日期
    public String endDate;// 结束日期
}
