/*
 * Message object describing a stock by code, market byte and name. Neither constructor sets
 * changeType, so it stays 0 unless it is assigned directly.
 */
package com.sellalia.event;

public class StockChangeEvent {

    public int changeType;

    public String stockCode;
    public byte market;
    public String stockName;

    public StockChangeEvent() {
    }

    public StockChangeEvent(String stockCode, byte market, String stockName) {
        super();
        this.stockCode = stockCode;
        this.market = market;
        this.stockName = stockName;
    }
}
