/*
 * Callback that delivers an ArrayList of StockInfo tagged with its request type.
 */
package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.StockInfo;

import java.util.ArrayList;

public interface IHq29View {

    void onStockInfoList(ArrayList<StockInfo> stockInfoList, int reqType);
}
