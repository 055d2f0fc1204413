/*
 * Realm-backed DBHelper that caches the stock dictionary one market at a time. refreshStockDict
 * deletes a market's rows in one async transaction and then, on success or failure, passes the
 * response to cacheStockDict. cacheStockDict inserts the items in a second async transaction and
 * afterwards records the md5 flag and resets the market 1/2 caches. getSubMatterDm and
 * queryStockFuzzy query synchronously and close their instance before returning. The public
 * methods open instances of the default configuration set by the constructor and share the realm
 * field and the disposables container through closeRealm.
 */
package com.sellalia.db;

import android.text.TextUtils;
import android.util.SparseArray;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockDictItem;
import com.sellalia.common.bean.StockDictRealmItem;
import com.sellalia.common.bean.StockDictResp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.kcbcyb.CybSqlManager;
import com.sellalia.common.kcbcyb.KcbSqlManager;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.PinyinUtils;
import com.sellalia.utils.SPUtils;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class RealmHelperImpl implements DBHelper {
    private static final String TAG = RealmHelperImpl.class.getSimpleName();
    /**
     * Shared by every method: each call replaces it with a newly opened instance, and the async
     * callbacks close the instance the field holds at the moment they run.
     */
    private Realm realm;
    private CompositeDisposable disposables;

    /**
     * No Realm is opened here. With deleteRealmIfMigrationNeeded, a schema change deletes the
     * qlRealm.realm file and its cached dictionary instead of migrating them.
     */
    public RealmHelperImpl() {
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
        builder.deleteRealmIfMigrationNeeded();
        builder.name("qlRealm.realm");
        Realm.setDefaultConfiguration(builder.build());
    }

    /**
     * Replaces one market's rows in two async steps: delete every row whose market equals
     * resp.market, then insert resp.mDictList through cacheStockDict. The insert also runs after a
     * failed delete, and insertOrUpdate's primary key then overwrites rows with the same code and
     * market.
     */
    @Override
    public void refreshStockDict(final StockDictResp resp) {
        try {
            // An empty list writes nothing and leaves the market's existing rows; only the market
            // 1/2 caches are reset. A null resp or list throws here and lands in the catch below.
            if (resp.mDictList.size() == 0) {
                clearMarketCache(resp.market);
                return;
            }

            realm = Realm.getDefaultInstance();
            // execute runs on a background thread with its own instance (the parameter), and the
            // success or error callback comes back on the calling thread, which Realm requires to
            // have a Looper.
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmQuery<StockDictRealmItem> query = realm.where(StockDictRealmItem.class);
                    query.equalTo("market", resp.market);
                    RealmResults<StockDictRealmItem> results = query.findAll();

                    L.i(TAG, "删除的市场--->market:" + resp.market + " ，个数：" + results.size());
                    for (StockDictRealmItem result : results) {
                        result.deleteFromRealm();
                    }
                }
            }, () -> {
                L.i(TAG, "delete onSuccess");
                closeRealm(realm);
                cacheStockDict(resp);
            }, e -> {
                L.i(TAG, "delete onError");
                closeRealm(realm);
                cacheStockDict(resp);
            });
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Writes each item with insertOrUpdate keyed by zqdm + market, so same-key rows are
     * overwritten and other rows of the market are left alone. The md5 flag for resp.market is
     * stored only after a successful commit, while the market 1/2 caches are reset either way.
     */
    public void cacheStockDict(final StockDictResp resp) {
        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransactionAsync(realm -> {
                SparseArray<Integer> marketSortFlagArrays = parseSortIndexes("markets");
                SparseArray<Integer> zqSortFlagArrays = parseSortIndexes("types");
                StockDictRealmItem result;
                // An exception for any item cancels the whole transaction and reaches onError, so
                // a response is written entirely or not at all.
                for (StockDictItem item : resp.mDictList) {
                    result = new StockDictRealmItem();
                    //唯一的 主键
                    result.primaryKey = item.zqdm + item.market;
                    result.market = item.market;
                    result.zqdm = item.zqdm;
                    result.zj_realzqmc = item.zj_realZqdm;
                    result.subMatter = item.subMatter;
                    result.zqlb = item.zqlb;
                    result.subMatter_dm = item.subMatter_dm;
                    result.zqmc = item.zqmc;
                    int sortFlag = getSortFlag(item, marketSortFlagArrays);
                    result.sortFlag = sortFlag;
                    int zqlbSortFlag = getZqlbSortFlag(item, zqSortFlagArrays);
                    result.zqlbSortFlag = zqlbSortFlag;
                    result.qiOrQ = item.qiOrQ;
                    // Market 23 takes its pinyin initials from zj_realZqdm instead of zqmc; when
                    // the chosen source is empty, mcIndex keeps its default.
                    if (!TextUtils.isEmpty(item.zqmc) && item.market != 23) {
                        result.mcIndex = PinyinUtils.getPinyinFirstLetters(item.zqmc);
                    } else if (item.market == 23 && !TextUtils.isEmpty(item.zj_realZqdm)) {
                        //真实证券名称
                        result.mcIndex = PinyinUtils.getPinyinFirstLetters(item.zj_realZqdm);
                    }
                    result.mSZBSubPhaseList.addAll(item.mSZBSubPhaseList);
                    result.noProfit = item.noProfit;
                    result.weightedVotingRights = item.weightedVotingRights;
                    result.isRegistration = item.isRegistration;
                    result.isVIE = item.isVIE;
                    result.isCDR = item.isCDR;
                    L.i("cacheStockDict>>>zqdm:" + result.zqdm +
                            ",zqmc:" + result.zqmc +
                            ",zqlb:" + result.zqlb +
                            ",qiOrQ:" + result.qiOrQ +
                            ",noProfit:" + result.noProfit +
                            ",weightedVotingRights:" + result.weightedVotingRights +
                            ",isRegistration:" + result.isRegistration +
                            ",isVIE:" + result.isVIE +
                            ",isCDR:" + result.isCDR);
                    realm.insertOrUpdate(result);
                }
            }, () -> {
                L.i(TAG, "md5show: cachemd5Flag = " + resp.market + "-" + resp.md5Flag);
                QlMobileApp.getInstance().getDataManager().setDictMd5Flag(resp.market, resp.md5Flag);
                L.i(TAG, "onSuccess--->market:" + resp.market + " 时间:" + DateUtils.getCurDate());
                closeRealm(realm);
                clearMarketCache(resp.market);
            }, e -> {
                L.i(TAG, "onError--->market:" + resp.market + " 时间:" + DateUtils.getCurDates());
                L.e(TAG, "onError: " + e);
                closeRealm(realm);
                clearMarketCache(resp.market);
            });
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Returns the position of item.zqlb in the ini types list, or 0x7f (127) for a type that is
     * not listed. Example: types "1,5,2" gives zqlb 5 → 1 and zqlb 9 → 127.
     */
    private int getZqlbSortFlag(StockDictItem item, SparseArray<Integer> zqSortFlagArrays) {
        int flag = 0x7f;
        Integer zqlbSortFlag = zqSortFlagArrays.get(item.zqlb);
        if (zqlbSortFlag != null) {
            flag = zqlbSortFlag;
        }
        return flag;
    }

    /**
     * A market missing from the markets list keeps the default flag 0.
     */
    private int getSortFlag(StockDictItem item, SparseArray<Integer> marketSortFlagArrays) {
        int sortFlag = 0;
        // zqlb 1 takes 100 whatever its market. Otherwise, with markets "2,1", market 2 gives 0,
        // market 1 gives 1, and an unlisted market 23 also gives 0.
        if (item.zqlb == 1) {
            sortFlag = 100;
        } else {
            Integer marketSortFlag = marketSortFlagArrays.get(item.market);
            if (marketSortFlag != null) {
                sortFlag = marketSortFlag;
            }
        }
        return sortFlag;
    }

    private void clearDisposables() {
        if (disposables != null) {
            disposables.clear();
        }
    }

    /**
     * 按市场重置科创板(1)/创业板(2)相关数据
     * @param market
     */
    private void clearMarketCache(int market) {
        if (market == 1) {
            SPUtils.getInstance(QlMobileApp.getInstance().getContext()).putString("kcb_sha1", "");
            KcbSqlManager.getInstance().requestKcbCyb();
        }else if (market == 2) {
            CybSqlManager.getInstance().init();
        }
    }

    /**
     * 解析 ini 中 requestdict 节下以逗号分隔的排序配置（如 markets、types）
     *
     * @param keyName
     * @return 配置值 -> 在列表中的序号
     */
    private SparseArray<Integer> parseSortIndexes(String keyName) {
        // A missing key yields "", which splits to one empty entry and therefore an empty map.
        String sortFlags = QlMobileApp.getInstance().getMIniFile().ReadString("requestdict", keyName, "");
        String[] sortFlagArray = sortFlags.split(",");
        SparseArray<Integer> sortFlagArrays = new SparseArray<>();

        int index = 0;
        // Empty entries are skipped without using up a position, so "1,,2" maps 1→0 and 2→1. A
        // repeated value keeps its last position, and an entry that Integer.parseInt rejects (such
        // as " 2") throws.
        for (String it : sortFlagArray) {
            if (!TextUtils.isEmpty(it)) {
                sortFlagArrays.put(Integer.parseInt(it), index++);
            }
        }
        return sortFlagArrays;
    }

    /**
     * Synchronous lookup on the calling thread that takes the first row with this market whose
     * zqdm matches case-insensitively. It returns "" when no row matches or the query throws, and
     * null when the matching row's subMatter_dm is null.
     */
    @Override
    public String getSubMatterDm(int market, String zqdm) {
        realm = Realm.getDefaultInstance();
        String remark = "";
        try {
            RealmQuery<StockDictRealmItem> query = realm.where(StockDictRealmItem.class);
            query.equalTo("market", market);
            query.equalTo("zqdm", zqdm, Case.INSENSITIVE);
            StockDictRealmItem result = query.findFirst();
            if (result != null) {
                remark = realm.copyFromRealm(result).subMatter_dm;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        } finally {
            closeRealm(realm);
        }
        return remark;
    }

    /**
     * Matches market against filterType and content as a case-sensitive substring of zqmc, the
     * default Case for contains. For filterType 23 the returned name is zj_realzqmc, even though
     * the match was made on zqmc.
     */
    @Override
    public List<StockInfo> queryStockFuzzy(String content, int filterType) {
        realm = Realm.getDefaultInstance();
        List<StockInfo> stockInfos = new ArrayList<>();
        try {
            RealmQuery<StockDictRealmItem> query = realm.where(StockDictRealmItem.class);
            query.equalTo("market", filterType);
            query.contains("zqmc", content);
            // Realm's Flowable emits the current results during subscribe, which fills stockInfos
            // before the finally block runs. closeRealm there disposes the subscription, so later
            // row changes never reach the returned list.
            addDisposable(query.findAll()
                    .asFlowable()
                    .flatMap(dictRealmItems -> Flowable.fromIterable((Iterable<? extends StockDictRealmItem>) dictRealmItems))
                    .map(stockName -> {
                        StockInfo stockInfo = new StockInfo();
                        stockInfo.market = (byte) stockName.market;
                        if (filterType == 23) {
                            stockInfo.zqmc = stockName.zj_realzqmc;
                        } else {
                            stockInfo.zqmc = stockName.zqmc;
                        }
                        stockInfo.zqdm = stockName.zqdm;
                        return stockInfo;
                    })
                    .subscribe(stockInfo -> stockInfos.add(stockInfo)));
        } catch (Exception e) {
            L.e(e.getMessage());
        } finally {
            closeRealm(realm);
        }
        L.i(TAG, "queryStockFuzzy: " + stockInfos.size());
        return stockInfos;
    }

    /**
     * Clears every subscription in disposables, whichever method added it, before closing. A null
     * or already closed instance is skipped, so callbacks and finally blocks may call this more
     * than once.
     */
    private void closeRealm(Realm realm) {
        clearDisposables();
        if (realm != null && !realm.isClosed()) {
            L.i(TAG, "主动关闭realm");
            realm.close();
        }
    }

    private void addDisposable(Disposable disposable) {
        if (disposables == null) {
            this.disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }
}
