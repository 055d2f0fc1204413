/*
 * Reads holding-stock records from the default Realm with asynchronous queries filtered by hold
 * type, market and security code, and passes the results to an IRealmHoldCallback. Each load call
 * opens its own Realm instance and registers a change listener on the async result. When the
 * listener succeeds it delivers the data, removes the listeners and closes that Realm through
 * closeRealm. Type 1 yields only the cost price string of the first match, while types 2 and 3
 * share loadHoldingStocks and yield a list of HoldingStockResp.
 */
package com.sellalia.common.holdingstock;

import android.text.TextUtils;

import com.sellalia.common.bean.HoldingStockResp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.dict.IRealmHoldCallback;
import com.sellalia.utils.L;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class HoldingStockCacheManager {

    private static final String TAG = HoldingStockCacheManager.class.getSimpleName();

    private static HoldingStockCacheManager instance;
    /**
     * 单例获取管理类
     */
    public static HoldingStockCacheManager getInstance(){
        // Created lazily on the first call; the instance holds no state of its own.
        if (instance == null) {
            instance = new HoldingStockCacheManager();
        }
        return instance;
    }


    /**
     * Delivers the cbj string of the first HoldingStockItem whose holdType is 1 and whose hsMarket
     * and hsCode match stockInfo's market (as text) and zqdm.
     */
    public void loadHoldingStockType1(final StockInfo stockInfo,final IRealmHoldCallback callback){
        // This Realm stays open until the listener runs, because the async result is bound to it
        // and closing it earlier would invalidate that result.
        final Realm realm = Realm.getDefaultInstance();
        RealmQuery<HoldingStockItem> query =
                realm.where(HoldingStockItem.class);
        // hsMarket is a String column, so the market value is compared as its String.valueOf text;
        // for example, 1 becomes "1".
        query.equalTo("holdType",1)
                .equalTo("hsMarket",String.valueOf(stockInfo.market))
                .equalTo("hsCode",stockInfo.zqdm);
        HoldingStockItem holdingStockItem = query.findFirstAsync();
        holdingStockItem.addChangeListener(new RealmChangeListener<HoldingStockItem>() {
            @Override
            public void onChange(HoldingStockItem holdingStockItem) {
                // A findFirstAsync result that matched nothing is not valid once loaded, so a
                // missing record lands in the failure branch.
                if (holdingStockItem.isLoaded() && holdingStockItem.isValid()) {
                    String cbj = holdingStockItem.realmGet$cbj();
                    callback.onSuccess(cbj);
                    holdingStockItem.removeAllChangeListeners();
                    closeRealm(realm);
                }else {
                    // The listener is removed and the Realm closed here, so no onSuccess follows
                    // this onFailure.
                    callback.onFailure();
                    holdingStockItem.removeAllChangeListeners();
                    closeRealm(realm);
                }
            }
        });
    }

    public void loadHoldingStockType2(final StockInfo stockInfo, final IRealmHoldCallback callback){
        loadHoldingStocks(stockInfo,2,callback);
    }

    public void loadHoldingStockType3(final StockInfo stockInfo,final IRealmHoldCallback callback){
        loadHoldingStocks(stockInfo,3,callback);
    }

    /**
     * Maps every matching row into a HoldingStockResp. An empty tradeType or cjl leaves
     * hsTradeType or hsCjl unset, while non-numeric text makes parseInt or parseLong throw
     * NumberFormatException inside the listener.
     */
    public void loadHoldingStocks(final StockInfo stockInfo,int type,final IRealmHoldCallback callback){
        final Realm realm = Realm.getDefaultInstance();
        RealmQuery<HoldingStockItem> query =
                realm.where(HoldingStockItem.class);
        query.equalTo("holdType",type)
                .equalTo("hsMarket",String.valueOf(stockInfo.market))
                .equalTo("hsCode",stockInfo.zqdm);
        // A query with no matches still loads and produces onSuccess with an empty list.
        RealmResults<HoldingStockItem> noticeTips = query.findAllAsync();
        noticeTips.addChangeListener(new RealmChangeListener<RealmResults<HoldingStockItem>>() {
            @Override
            public void onChange(RealmResults<HoldingStockItem> holdingStockItems) {
                if (holdingStockItems.isLoaded() && holdingStockItems.isValid()){
                    List<HoldingStockResp> holdingList = new ArrayList<>();
                    for (HoldingStockItem item : holdingStockItems){
                        HoldingStockResp stockResp = new HoldingStockResp();
                        if (!TextUtils.isEmpty(item.realmGet$tradeType())){
                            stockResp.hsTradeType = Integer.parseInt(item.realmGet$tradeType());
                        }
                        stockResp.hsCjDate = item.realmGet$cjDate();
                        stockResp.hsCjTime = item.realmGet$cjTime();
                        stockResp.hsCbj = item.realmGet$cbj();
                        if (!TextUtils.isEmpty(item.realmGet$cjl())){
                            stockResp.hsCjl = Long.parseLong(item.realmGet$cjl());
                        }
                        holdingList.add(stockResp);
                    }
                    callback.onSuccess(holdingList);
                    holdingStockItems.removeAllChangeListeners();
                    closeRealm(realm);
                }else {
                    // Unlike the success path, this branch leaves the listener registered and the
                    // Realm open, so a later change can still deliver onSuccess after this
                    // onFailure.
                    callback.onFailure();
                }
            }
        });
    }

    private void closeRealm(Realm realm) {
        // A null or already-closed Realm is skipped, so calling this twice for the same instance
        // does nothing the second time.
        if (realm!=null && !realm.isClosed()) {
            L.i(TAG,"主动关闭realm");
            realm.close();
        }
    }
}
