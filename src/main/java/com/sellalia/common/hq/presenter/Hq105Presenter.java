/*
 * Reassembles stock dictionary data that arrives as one or more StockDictResp pages per market,
 * and reports progress, lost pages and completion through IDict105CallBack. saveBean sends a
 * Hq105Bean through the app's data manager. handleResponseDetail acts only on response 145 to
 * request 105 with service type 0. Partial pages are merged in dictCache, keyed by market, until
 * the collected count reaches totalNum.
 */
package com.sellalia.common.hq.presenter;

import android.util.SparseArray;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BasePresenter;
import com.sellalia.common.bean.Hq105Bean;
import com.sellalia.common.bean.StockDictResp;
import com.sellalia.common.hq.callback.IDict105CallBack;
import com.sellalia.utils.L;

public class Hq105Presenter extends BasePresenter {

    private IDict105CallBack callback = null;
    private static final String TAG = Hq105Presenter.class.getSimpleName();

    /**
     * Holds at most one partially assembled dictionary per market; an entry is dropped on
     * completion, or on a lost page or mismatch for that market.
     */
    private SparseArray<StockDictResp> dictCache = new SparseArray<>();

    public Hq105Presenter(IDict105CallBack callback) {
        this.callback = callback;
    }

    public void saveBean(final Hq105Bean bean){
        if (bean == null) return;
        QlMobileApp.getInstance().getDataManager().sendRequest(bean);
    }


    @Override
    public void handleResponse(int serviceType, int type, int rspServiceId, Object obj) {

    }

    @Override
    public void handleResponseDetail(int serviceType, int type, int rspServiceId, int requestServiceId, Object obj) {
        // 每个市场可能分多个105返回字典数据
        if (rspServiceId == 145
                && requestServiceId == 105
                && serviceType == 0) {

            switch (type) {
                case 100:
                    if (obj instanceof StockDictResp) {
                        StockDictResp dictResp = (StockDictResp) obj;
                        L.i(TAG, "market=" + dictResp.market
                                + "，totalNum:" + dictResp.totalNum
                                + "，当前Num=" + dictResp.mDictList.size()
                                + "，是否丢包:" + dictResp.losePage);

                        // A single page that already holds totalNum entries completes at once
                        // without touching dictCache, which leaves any partial entry for that
                        // market as it is.
                        if (dictResp.totalNum == dictResp.mDictList.size()) {
                            if (callback != null) {
                                callback.onDictComplete(dictResp);
                            }
                        } else {
                            if (dictCache == null) {
                                dictCache = new SparseArray<>();
                            }

                            StockDictResp cacheDict = dictCache.get(dictResp.market);
                            if (cacheDict == null) {

                                // A first page marked losePage is not cached, so the next page of
                                // that market starts a new cache entry.
                                if (dictResp.losePage) {
                                    if (callback != null) {
                                        callback.onMarketLosePage(dictResp.market);
                                    }
                                } else {
                                    dictCache.put(dictResp.market, dictResp);
                                    if (callback != null) {
                                        callback.onMarketProgress(dictResp.market, dictResp.mDictList.size());
                                    }
                                }
                            } else {
                                // 已缓存数据，增加分页下载
                                if (dictResp.losePage) {

                                    // 清除池子数据，通知丢包市场
                                    dictCache.remove(dictResp.market);
                                    if (callback != null) {
                                        callback.onMarketLosePage(dictResp.market);
                                    }
                                } else {
                                    L.i(TAG, "cacheDict.md5Flag:" + cacheDict.md5Flag + "，dictResp.md5Flag:" + dictResp.md5Flag);
                                    // Pages are merged only when md5Flag and totalNum both match
                                    // the cached first page, which keeps pages of two different
                                    // downloads apart. Example: totalNum 3000 arriving in pages of
                                    // 1000; the first page is cached (progress 1000), the second
                                    // merges (progress 2000), and the third merges to 3000 and
                                    // completes.
                                    if (cacheDict.md5Flag.equals(dictResp.md5Flag)
                                            && cacheDict.totalNum == dictResp.totalNum
                                            ) {

                                        // 相同的股票总数，合并数据
                                        cacheDict.mDictList.addAll(dictResp.mDictList);

                                        // 数据已收全
                                        if (dictResp.totalNum == cacheDict.mDictList.size()) {
                                            // Removed before the callback so the market starts
                                            // fresh on its next download; cacheDict itself is
                                            // still handed to onDictComplete.
                                            dictCache.remove(dictResp.market);
                                            if (callback != null) {
                                                callback.onDictComplete(cacheDict);
                                            }
                                        } else {
                                            // 下载进度
                                            if (callback != null) {
                                                callback.onMarketProgress(dictResp.market, cacheDict.mDictList.size());
                                            }
                                        }
                                    } else {
                                        // 不同一次的，丢包，通知丢包市场
                                        dictCache.remove(dictResp.market);
                                        // On a mismatch, neither the cached pages nor this page
                                        // are kept for that market.
                                        if (callback != null) {
                                            callback.onMarketLosePage(dictResp.market);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                case -101:
                    // A -101 result reports onError without clearing dictCache.
                    if(callback != null){
                        callback.onError();
                    }
                    break;
            }
        }
    }

}
