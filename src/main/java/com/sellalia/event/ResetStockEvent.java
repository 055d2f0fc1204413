/*
 * Message object carrying one StockInfo in a public mutable field.
 */
package com.sellalia.event;

import com.sellalia.common.bean.StockInfo;

public class ResetStockEvent {

    public StockInfo stockInfo;

    public ResetStockEvent(StockInfo stockInfo) {
        this.stockInfo = stockInfo;
    }
}
