/*
 * Callback pair that delivers either type menus or a stock list, each tagged with its request
 * type.
 */
package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TypeTmenu;

import java.util.List;

public interface IHq26View {
    void onTypeMenus(List<TypeTmenu> list, int reqType);
    void onStockList(List<StockInfo> list, int reqType);
}
