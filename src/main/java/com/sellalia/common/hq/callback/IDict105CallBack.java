package com.sellalia.common.hq.callback;

import com.sellalia.common.bean.StockDictResp;

/**
 * Progress and result events for per-market dictionary downloads, which may span several 105
 * responses.
 */
public interface IDict105CallBack {
    // 请求105错误回调
    void onError();

    /**
     * 某市场当前丢页了
     *
     */
    void onMarketLosePage(int market);

    /**
     * 当前市场字典下载进度
     *
     * @param market 市场
     * @param currNumber 当前进度
     */
    void onMarketProgress(int market, int currNumber);

    /**
     * 下载某个市场完后回调
     */
    void onDictComplete(StockDictResp dictResp);
}
