/*
 * Message object carrying a list of QQDetailResponse entries together with a StockInfo, both in
 * public mutable fields.
 */
package com.sellalia.event;

import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.StockInfo;

import java.util.List;

public class Hq14Event {

    public List<QQDetailResponse> detailList;
    public StockInfo stockInfo;

    public Hq14Event(List<QQDetailResponse> detailList, StockInfo stockInfo) {
        this.detailList = detailList;
        this.stockInfo = stockInfo;
    }
}
