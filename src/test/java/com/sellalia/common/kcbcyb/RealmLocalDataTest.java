package com.sellalia.common.kcbcyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.sellalia.common.bean.HoldingStockResp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.dict.IRealmHoldCallback;
import com.sellalia.common.holdingstock.HoldingStockCacheManager;
import com.sellalia.common.holdingstock.HoldingStockItem;
import com.sellalia.db.RealmHelperImpl;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The Realm-backed local data: KCB/CYB rows and holdings written in a transaction are read back by the managers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RealmLocalDataTest {

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void managersReadBackWhatATransactionStored() throws Exception {
        Realm.init(RuntimeEnvironment.getApplication());
        new RealmHelperImpl();
        Realm.getDefaultInstance().executeTransactionAsync(realm -> {
            CybRealmItem cyb = new CybRealmItem();
            cyb.realmSet$primaryKey("300001");
            cyb.setStockCode("300001");
            cyb.setCheckCode(7);
            cyb.realmSet$isVIE("1");
            realm.insertOrUpdate(cyb);
            for (String cbj : new String[]{"1.5", "2.5"}) {
                HoldingStockItem holding = new HoldingStockItem();
                holding.realmSet$holdType(2);
                holding.hsMarket = "1";
                holding.hsCode = "600000";
                holding.realmSet$cbj(cbj);
                holding.realmSet$cjl("100");
                holding.realmSet$tradeType("1");
                realm.insertOrUpdate(holding);
            }
        }, null, null);
        settle();

        KcbCybItem cyb = CybSqlManager.getInstance().queryCybItem("300001");
        assertEquals(7, cyb.checkCode);
        assertEquals("1", cyb.isVIE);
        assertNull(CybSqlManager.getInstance().queryCybItem("300002").stockCode);

        StockInfo stock = new StockInfo();
        stock.market = 1;
        stock.zqdm = "600000";
        Object[] delivered = {null};
        HoldingStockCacheManager.getInstance().loadHoldingStockType2(stock, new IRealmHoldCallback<List<HoldingStockResp>>() {
            @Override
            public void onSuccess(List<HoldingStockResp> items) {
                delivered[0] = items;
            }

            @Override
            public void onFailure() {
                delivered[0] = "failure";
            }
        });
        settle();
        List<?> holdings = (List<?>) delivered[0];
        assertEquals(2, holdings.size());
        assertEquals("2.5", ((HoldingStockResp) holdings.get(1)).hsCbj);
        assertEquals(100L, ((HoldingStockResp) holdings.get(1)).hsCjl);
    }
}
