/*
 * Callback that delivers a list of StockInfo tagged with its request type.
 */
package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.StockInfo;

import java.util.List;

public interface IHq36View {
    void onStockList(List<StockInfo> list, int reqType);
}
