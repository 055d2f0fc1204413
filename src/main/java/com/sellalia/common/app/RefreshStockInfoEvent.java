/*
 * Event carrying a stock info and a forceRefresh flag; both fields are public and set by the
 * constructor.
 */
package com.sellalia.common.app;

import com.sellalia.common.bean.StockInfo;

/**
 * 通知刷新股票信息的事件
 */
public class RefreshStockInfoEvent {
    public StockInfo stockInfo;
    public boolean forceRefresh;

    public RefreshStockInfoEvent(StockInfo stockInfo, boolean forceRefresh) {
        this.stockInfo = stockInfo;
        this.forceRefresh = forceRefresh;
    }
}
