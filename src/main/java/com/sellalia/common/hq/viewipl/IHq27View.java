/*
 * Callback that delivers StockListData with its request type and a notifyDataSetChanged flag.
 */
package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.StockListData;

public interface IHq27View {

    void onStockListData(StockListData stockListData, int reqType, boolean notifyDataSetChanged);
}
