/*
 * Callback that delivers a list of StockInfo without any request tag.
 */
package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.StockInfo;

import java.util.List;

public interface IHq37View {

    void onStockInfos(List<StockInfo> list);
}
