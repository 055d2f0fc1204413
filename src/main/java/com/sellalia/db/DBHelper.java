/*
 * Contract for the local stock dictionary: replacing a market's entries from a dictionary
 * response, looking up subMatterDm by market and code, and searching by name.
 */
package com.sellalia.db;

import com.sellalia.common.bean.StockDictResp;
import com.sellalia.common.bean.StockInfo;

import java.util.List;

public interface DBHelper {
    /**
     * 刷新股票字典表
     */
    void refreshStockDict(StockDictResp resp);
    /**
     * 根据市场和证券代码获得
     * subMatterDm
     */
    String getSubMatterDm(int market,String code);
    /**
     * 根据股票名称模糊查询
     */
    List<StockInfo> queryStockFuzzy(String stockName, int filterType);
}
