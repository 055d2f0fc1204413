package com.sellalia.common.bean;

/**
 * Cancel request for one option order, copied from the order's query row.
 */
public class DisEntrustBean extends BaseBean {
    public int tradeMarket;   //交易市场
    public String wtbh;       //委托编号
    public String wtDate;     //委托日期
    public String xwh;        //席位号
    public String OrderXwh;   //下单席位号
    public String gdzh;       //股东代码
}
