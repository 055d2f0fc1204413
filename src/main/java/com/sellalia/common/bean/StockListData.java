package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of quotes as one reply (or the packages of one reply, joined) brings it; also the form
 * in which the search history is saved as JSON.
 */
public class StockListData {
    public int pageID;
    public byte market;
    public String zqdm;
    public int hydate;// 行业日期
    public int totalNum;
    public List<StockInfo> mStockInfos = new ArrayList<>();

    /**
     * Empties the list and the fields, so the object can collect the next reply.
     */
    public void reset() {
        pageID = 0;
        market = 0;
        zqdm = null;
        hydate = 0;
        totalNum = 0;
        mStockInfos.clear();
    }
}
