/*
 * Plain public holder for a market, a day period, a stock code and four first or end trade and
 * finish date strings.
 */
package com.sellalia.common.bean;

public class HqPledgedBean {
    public int market;              //市场
    public int dayPeriod;         //周期
    public String stockCode;        //证券代码
    public String fristFinishDate;
    public String fristTradeDate;
    public String endTradeDate;
    public String endFinishDate;


}
