/*
 * Keeps a local Realm copy of stock records and pre-status records in step with presenter replies,
 * and answers per-code lookups from that copy. init starts an HqCybPresenter. A result is written
 * as CybRealmItem rows, while a failure that carries a hash goes to fetchPreInfo. fetchPreInfo
 * asks an Hq0481Presenter for the pre-status list only when the hash differs from the one saved in
 * SPUtils. That list goes through clearPreInfos, which deletes every PreRealmItem row, and then
 * cacheCybPreInfos, which writes the new rows and saves the hash. Writes run as async Realm
 * transactions, while queryCybItem reads synchronously on the caller's thread.
 */
package com.sellalia.common.kcbcyb;

import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.Hq0481Bean;
import com.sellalia.common.hq.presenter.Hq0481Presenter;
import com.sellalia.common.hq.presenter.HqCybPresenter;
import com.sellalia.common.hq.viewipl.ICYBRespView;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

public class CybSqlManager {
    private static final String TAG = CybSqlManager.class.getSimpleName();
    /**
     * Presenter for the main list. init replaces it, and cacheCybInfos releases it as soon as a
     * result arrives.
     */
    private HqCybPresenter cybPresenter;
    /**
     * Presenter for the pre-status list. It is created by each fetchPreInfo call that sees a new
     * hash and released in clearPreInfos.
     */
    private Hq0481Presenter prePresenter;

    /**
     * Holder idiom: the JVM creates the single instance the first time getInstance touches
     * SingleHolder, once, even across threads.
     */
    private static class SingleHolder {
        private static CybSqlManager instance = new CybSqlManager();
    }
    public static CybSqlManager getInstance() {
        return SingleHolder.instance;
    }
    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private CybSqlManager(){}

    public void init() {
        // Nothing is requested unless the app-wide isKCB_CYBGG flag is set; lookups then see only
        // rows stored earlier.
        if (!QlMobileApp.getInstance().isKCB_CYBGG)
            return;

        // Releases the earlier presenter so a repeated init does not leave it behind when the
        // field is replaced.
        if (cybPresenter != null) {
            cybPresenter.release();
        }
        cybPresenter = new HqCybPresenter(new ICYBRespView<KcbCybResp>() {
            @Override
            public void onResult(KcbCybResp resp) {
                cacheCybInfos(resp);
            }

            @Override
            public void onFailure(String answerHash) {
                fetchPreInfo(answerHash);
            }
        }, null);
        // registerBus is called before refresh, so the presenter is set up before the request is
        // made.
        cybPresenter.registerBus();
        cybPresenter.refresh();

    }

    /**
     * Requests the pre-info list only when the given hash differs from the stored one.
     */
    private void fetchPreInfo(String answerHash) {
        // The hash saved by the last successful cacheCybPreInfos.
        String sha1 = SPUtils.getInstance(QlMobileApp.getInstance().getContext()).getString("cyb_pre_sha1");
        // A hash equal to the saved one means the stored pre-status rows are current, so no
        // request is made. For example, if saved "x" meets answerHash "x", the method stops here.
        if (!TextUtils.isEmpty(answerHash) && !TextUtils.equals(answerHash,sha1)) {
            // Kept in a field because the hash is saved only after the async write commits, inside
            // cacheCybPreInfos.
            this.preSha1 = answerHash;
            // The reply goes to clearPreInfos, which removes old rows before the new ones are
            // cached.
            prePresenter = new Hq0481Presenter(resp -> clearPreInfos(resp), null);
            prePresenter.registerBus();
            prePresenter.requestHqData(0);
        }
    }

    private void cacheCybInfos(KcbCybResp resp) {
        try {
            // Releases the presenter before the empty check, so it is let go even when nothing
            // gets cached; a later init builds a new one.
            cybPresenter.release();
            // A null or empty reply leaves the stored rows and the saved cyb_fund_sha1 unchanged.
            if (resp == null  || resp.items.size() <= 0)
                return;

            // Opened on the caller's thread and closed only in the success or error callback,
            // because the transaction finishes after this method returns.
            Realm realm = Realm.getDefaultInstance();
            // The lambda runs on a Realm background thread with its own bgRealm; resp is captured
            // and read there.
            realm.executeTransactionAsync(bgRealm -> {
                for (KcbCybItem item : resp.items) {
                    CybRealmItem cybItem = new CybRealmItem();
                    // The stock code also goes into primaryKey, so each row's key matches its
                    // stockCode column.
                    cybItem.realmSet$primaryKey(item.stockCode);
                    cybItem.setCheckCode(item.checkCode);
                    cybItem.setStockCode(item.stockCode);
                    cybItem.realmSet$noProfit(item.noProfit);
                    cybItem.realmSet$weightedVotingRights(item.weightedVotingRights);
                    cybItem.realmSet$isVIE(item.isVIE);
                    cybItem.realmSet$isRegistration(item.isRegistration);
                    cybItem.setStockName(item.stockName);
                    cybItem.setStockType(item.stockType);
                    cybItem.setStartTime(item.startTime);
                    cybItem.setEndTime(item.endTime);
                    cybItem.setVolume(item.volume);
                    cybItem.setAmount(item.amount);
                    cybItem.setFundCode(item.fundCode);
                    cybItem.setUpdateTime(item.updateTime);
                    cybItem.setSequence(item.sequence);
                    cybItem.setLastTime(item.lastTime);
                    cybItem.setLastPrice(item.lastPrice);
                    cybItem.setBondCode(item.bondCode);
                    cybItem.setRemark(item.remark);
                    cybItem.setUwvCode(item.uwvCode);
                    L.d("cachecybInfos: checkCode: " + cybItem.getCheckCode()+ ", stockCode: " + cybItem.getStockCode()
                            +",uwv: " + cybItem.getUwvCode());
                    bgRealm.insertOrUpdate(cybItem);
                }
            }, () -> {
                // The reply's sha1 is saved under cyb_fund_sha1 only after the write commits; the
                // error path leaves the old value in place.
                L.i(TAG, "onSuccess---> hltResp.sha1=" + resp.sha1);
                SPUtils.getInstance(QlMobileApp.getInstance().getContext()).putString("cyb_fund_sha1", resp.sha1);
                closeRealm(realm);
            }, error -> {
                L.i(TAG, "onError--->");
                closeRealm(realm);
            });
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Writes the pre-status rows and, once they commit, saves preSha1 under cyb_pre_sha1, so
     * fetchPreInfo skips that hash next time. resp is non-empty here because clearPreInfos returns
     * early on null or empty replies. preSha1 is read in the success callback, so the hash saved
     * is whatever the field holds at that moment.
     */
    private void cacheCybPreInfos(CybPreResp resp) {
        try {
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransactionAsync(bgRealm -> {
                for (Hq0481Bean bean : resp.items) {
                    PreRealmItem item = new PreRealmItem();
                    // checkKey fills both the key and its own column.
                    item.realmSet$primaryKey(bean.checkKey);
                    item.setCheckKey(bean.checkKey);
                    item.setTradeStatus(bean.tradeStatus);
                    item.setFinancStatus(bean.financStatus);
                    item.setStockStatus(bean.stockStatus);
                    item.setFundStatus(bean.fundStatus);

                    bgRealm.insertOrUpdate(item);
                }
            }, () -> {
                L.i(TAG, "onSuccess---> cacheCybPreInfos sha1=" + preSha1);
                SPUtils.getInstance(QlMobileApp.getInstance().getContext()).putString("cyb_pre_sha1", preSha1);
                closeRealm(realm);
            }, error -> {
                // On error the hash is not saved, so a later failure carrying the same hash
                // requests the list again.
                L.i(TAG, "cacheCybPreInfos onError--->");
                closeRealm(realm);
            });
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }
    /**
     * Shared between fetchPreInfo, which sets it, and cacheCybPreInfos, which persists it.
     */
    private String preSha1;
    /**
     * Handles the pre-status reply. It releases the presenter, then deletes every stored
     * PreRealmItem before cacheCybPreInfos writes the new set, so rows missing from the new list
     * do not survive.
     */
    private void clearPreInfos(CybPreResp resp) {
        try {
            prePresenter.release();
            // Returning here on a null or empty reply keeps the old rows and leaves cyb_pre_sha1
            // unchanged.
            if (resp == null || resp.items.size() <= 0)
                return;
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransactionAsync(bgRealm -> {
                RealmResults<PreRealmItem> results = bgRealm.where(PreRealmItem.class).findAll();
                for (PreRealmItem item : results) {
                    item.deleteFromRealm();
                }
            }, () -> {
                // Caching follows on both success and error, so a failed clear still writes the
                // new rows over what remains. Each path closes the realm first.
                closeRealm(realm);
                cacheCybPreInfos(resp);
            }, error -> {
                closeRealm(realm);
                cacheCybPreInfos(resp);
            });
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Query from local database
     * @return KcbCybItem
     */
    public KcbCybItem queryCybItem(String stockCode){
        // Synchronous read on the calling thread; the realm is opened and closed within this call.
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<CybRealmItem> query = realm.where(CybRealmItem.class);
        query.equalTo("stockCode",stockCode);
        // findFirst gives the first matching row, or null when no row has this code.
        CybRealmItem item = query.findFirst();
        // A KcbCybItem is always returned, never null. With no match, its fields stay as the
        // constructor left them, so callers cannot detect a miss by null.
        KcbCybItem kcbCybItem = new KcbCybItem();
        if (item != null) {
            // Only six columns are copied. The copy happens before closeRealm because a managed
            // Realm object cannot be read once its realm is closed.
            kcbCybItem.stockCode = item.getStockCode();
            kcbCybItem.isRegistration = item.realmGet$isRegistration();
            kcbCybItem.isVIE = item.realmGet$isVIE();
            kcbCybItem.bondCode = item.getBondCode();
            kcbCybItem.checkCode = item.getCheckCode();
            kcbCybItem.uwvCode = item.getUwvCode();
        }
        closeRealm(realm);
        return kcbCybItem;
    }

    private void closeRealm(Realm realm) {
        // Skips a null or already-closed instance, so calling this twice on one realm is harmless.
        if (realm != null && !realm.isClosed()) {
            L.i(TAG,"主动关闭realm");
            realm.close();
        }
    }
}
