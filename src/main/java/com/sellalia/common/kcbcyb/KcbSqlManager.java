/*
 * Fetches board stock data through a presenter when the app setting allows it, replaces the whole
 * cached Realm table with the reply, and records the reply's sha1 in preferences once that write
 * commits. requestKcbCyb releases any earlier presenter, creates one whose callback either saves
 * the reply or releases itself, then registers it and sends the request. queryByStockCode reads
 * one cached row back into a KcbCybItem. The lazily created singleton holds the one presenter
 * field that the request and save paths both use.
 */
package com.sellalia.common.kcbcyb;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.hq.presenter.Hq39Presenter;
import com.sellalia.common.hq.viewipl.IRespView;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;

import io.realm.Realm;
import io.realm.RealmQuery;

public class KcbSqlManager {
    private static final String TAG = KcbSqlManager.class.getSimpleName();
    private static KcbSqlManager instance;
    /**
     * Shared by requestKcbCyb, its callback and saveResp, which each release whichever presenter
     * this field holds at that moment.
     */
    private Hq39Presenter presenter;

    private KcbSqlManager() {
    }

    public static KcbSqlManager getInstance() {
        if (instance == null) {
            instance = new KcbSqlManager();
        }
        return instance;
    }

    /**
     * 请求科创板/创业板股票数据并保存到realm
     */
    public void requestKcbCyb() {
        if (!QlMobileApp.getInstance().isKCB_CYBGG) {//配置无科创板
            return;
        }
        if (presenter != null) {
            presenter.release();
        }
        presenter = new Hq39Presenter(new IRespView<KcbCybResp>() {
            @Override
            public void onResult(KcbCybResp resp) {
                // Only a response with boardType 1 and a non-empty item list is saved. Anything
                // else leaves the cached rows and the stored kcb_sha1 value as they were.
                if (resp != null && resp.boardType == 1 && !resp.items.isEmpty()) {
                    saveResp(resp);
                } else {
                    presenter.release();
                }
            }
        }, null);
        presenter.registerBus();
        presenter.requestKcbData((byte) 1, 1);
    }

    private void saveResp(KcbCybResp resp) {
        try {
            presenter.release();
            // The instance is opened on the calling thread and stays open until the success or
            // error callback closes it.
            final Realm realm = Realm.getDefaultInstance();
            // Deleting every old row and inserting the new ones run in one asynchronous
            // transaction, so a failure rolls back to the previous cache instead of leaving it
            // half emptied.
            realm.executeTransactionAsync((realm1) -> {
                for (KcbRealmItem item : realm1.where(KcbRealmItem.class).findAll()) {
                    item.deleteFromRealm();
                }
                int i = 0;
                for (KcbCybItem kcbCybItem : resp.items) {
                    KcbRealmItem realmItem = new KcbRealmItem();
                    // The key is the list index joined in front of the code, e.g. index 3 with
                    // code "300750" gives "3300750", so two items with the same code still get
                    // separate rows.
                    realmItem.realmSet$primaryKey(i + kcbCybItem.stockCode);
                    realmItem.setStockCode(kcbCybItem.stockCode);
                    // Response fields are stored in row fields of other names (issuePrice into
                    // startTime, isCDR into stockName and so on); queryByStockCode reverses
                    // exactly this mapping, so both must be changed together.
                    realmItem.setStartTime(kcbCybItem.issuePrice);
                    realmItem.setEndTime(kcbCybItem.forecastEps);
                    realmItem.setRemark(kcbCybItem.uwvCode);
                    realmItem.setBondCode(kcbCybItem.noProfit);
                    realmItem.setFundCode(kcbCybItem.weightedVotingRights);
                    realmItem.setStockName(kcbCybItem.isCDR);
                    realmItem.setStockType(kcbCybItem.breed);
                    L.d("cacheKcb:" + realmItem.getStockCode() + ", UProfit:" + realmItem.getBondCode() + ", DisVote:" + realmItem.getFundCode());
                    realm1.insertOrUpdate(realmItem);
                    i++;
                }
            }, () -> {
                L.i(TAG, "onSuccess--->");
                // kcb_sha1 is written only in the success callback, after the transaction commits,
                // so a failed save keeps the previous value.
                SPUtils.getInstance(QlMobileApp.getInstance().getContext()).putString("kcb_sha1", resp.sha1);
                closeRealm(realm);

            }, error -> {
                L.i(TAG, "onError--->");
                L.e(TAG, error.toString());
                closeRealm(realm);

            });

        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * 根据code查询数据库
     */
    public KcbCybItem queryByStockCode(String stockCode) {
        // Returns a new empty KcbCybItem rather than null when no row matches, and the first match
        // otherwise; values are copied out before the realm is closed because a managed object
        // cannot be read after closing.
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<KcbRealmItem> query = realm.where(KcbRealmItem.class);
        query.equalTo("stockCode", stockCode);
        KcbRealmItem realmItem = query.findFirst();
        KcbCybItem kcbCybItem = new KcbCybItem();
        if (realmItem != null) {
            L.d("queryKcb:" + realmItem.getStockCode() + ",CDR:" + realmItem.getStockName());
            kcbCybItem.stockCode = realmItem.getStockCode();
            kcbCybItem.issuePrice = realmItem.getStartTime();
            kcbCybItem.forecastEps = realmItem.getEndTime();
            kcbCybItem.uwvCode = realmItem.getRemark();
            kcbCybItem.noProfit = realmItem.getBondCode();
            kcbCybItem.weightedVotingRights = realmItem.getFundCode();
            kcbCybItem.isCDR = realmItem.getStockName();
            kcbCybItem.breed = realmItem.getStockType();
        }
        closeRealm(realm);
        return kcbCybItem;
    }

    private void closeRealm(Realm realm) {
        if (realm != null && !realm.isClosed()) {
            L.i(TAG, "主动关闭realm");
            realm.close();
        }
    }
}
