/*
 * Callback that delivers one StockInfo with its request type and an item-add flag.
 */
package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.StockInfo;

public interface IHq10View {

    void onStockInfo(StockInfo stockInfo, int reqType, boolean isItemAdd);
}
