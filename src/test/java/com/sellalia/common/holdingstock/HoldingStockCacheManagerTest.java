package com.sellalia.common.holdingstock;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sellalia.common.bean.HoldingStockResp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.dict.IRealmHoldCallback;
import com.sellalia.db.RealmHelperImpl;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Holding tags kept in Realm: the chart's loads deliver the cost price of type 1 and the trades of type 2 for one stock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HoldingStockCacheManagerTest {

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static HoldingStockItem holding(int type, String code, String cbj) {
        HoldingStockItem holding = new HoldingStockItem();
        holding.realmSet$holdType(type);
        holding.hsMarket = "1";
        holding.hsCode = code;
        holding.realmSet$cbj(cbj);
        holding.realmSet$cjl("100");
        holding.realmSet$tradeType("1");
        return holding;
    }

    private static Object load(int type, String code) throws InterruptedException {
        StockInfo stock = new StockInfo();
        stock.market = 1;
        stock.zqdm = code;
        Object[] delivered = {null};
        IRealmHoldCallback<Object> callback = new IRealmHoldCallback<Object>() {
            @Override
            public void onSuccess(Object items) {
                delivered[0] = items;
            }

            @Override
            public void onFailure() {
                delivered[0] = "failure";
            }
        };
        if (type == 1) {
            HoldingStockCacheManager.getInstance().loadHoldingStockType1(stock, callback);
        } else {
            HoldingStockCacheManager.getInstance().loadHoldingStockType2(stock, callback);
        }
        settle();
        return delivered[0];
    }

    @Test
    public void loadsDeliverTheStoredTagsOfTheStock() throws Exception {
        Realm.init(RuntimeEnvironment.getApplication());
        new RealmHelperImpl();
        Realm.getDefaultInstance().executeTransactionAsync(realm -> {
            realm.insertOrUpdate(holding(1, "600000", "9.8"));
            realm.insertOrUpdate(holding(2, "600000", "1.5"));
            realm.insertOrUpdate(holding(2, "600000", "2.5"));
            realm.insertOrUpdate(holding(2, "600036", "7.0"));
        }, null, null);
        settle();

        assertEquals("9.8", load(1, "600000"));
        assertEquals("failure", load(1, "600036"));
        List<?> trades = (List<?>) load(2, "600000");
        assertEquals(2, trades.size());
        assertEquals("2.5", ((HoldingStockResp) trades.get(1)).hsCbj);
        assertEquals(100L, ((HoldingStockResp) trades.get(1)).hsCjl);
        assertEquals(1, ((HoldingStockResp) trades.get(1)).hsTradeType);
    }
}
