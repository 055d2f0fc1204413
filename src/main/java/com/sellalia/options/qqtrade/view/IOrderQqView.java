/*
 * Display and input contract for OrderQqPresenter. Results, prices, stock info and messages are
 * pushed to it, and getMaxAmount supplies the query object, where null cancels the query.
 */
package com.sellalia.options.qqtrade.view;

import com.sellalia.common.bean.QuMaxAmount;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.net.MDBF;

import java.util.List;

public interface IOrderQqView{
    void showError(String msg);

    /**
     * isMasterStock is true for quotes from group 101 and false for group 100.
     */
    void updateStockInfo(boolean isMasterStock, StockInfo info);

    void showMessage(String msg);

    QuMaxAmount getMaxAmount(boolean isCall);

    void showOrderResult(MDBF recordList);

    void showPrice(String price);

    void showAccountTypes(List<String> accountTypes);

    void showStockList(List<StockInfo> list);


}
