/*
 * Holds a date, a market id byte and a day flag that defaults to 0.
 */
package com.sellalia.common.bean;

public class RequestNextTradeDataBean {
    public String date;
    public byte ucMarketID;
    public byte tradDayFlag = 0;
}
