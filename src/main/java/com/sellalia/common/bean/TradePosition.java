package com.sellalia.common.bean;

/**
 * Request for the option positions, or for the orders of one order number (委托编号).
 */
public class TradePosition extends TradeBaseBean {
    public int flag;// 查询标志
    public String wtbh;// 委托编号
}
