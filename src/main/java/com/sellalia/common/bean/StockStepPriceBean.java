/*
 * Groups a market and quote category with a price step, a decimal-point length and a stock type.
 */
package com.sellalia.common.bean;

public class StockStepPriceBean {

    public int hqMarket;
    public int hqZqlb;
    public int priceStep;
    public int decimalPointLen;
    public int stockType;
}
