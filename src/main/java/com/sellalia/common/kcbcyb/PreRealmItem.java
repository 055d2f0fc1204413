/*
 * Realm model for a stock record with code, name, market, count, remark and several status
 * strings, keyed by the int primaryKey. Its realmGet$/realmSet$ methods and plain setters read or
 * write the public fields directly, and the constructor binds Realm's object context only when the
 * instance is a proxy subclass.
 */
package com.sellalia.common.kcbcyb;

import io.realm.RealmObject;
import io.realm.com_sellalia_common_kcbcyb_PreRealmItemRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class PreRealmItem extends RealmObject implements com_sellalia_common_kcbcyb_PreRealmItemRealmProxyInterface {
    public int primaryKey;//主键
    public int count;
    public String code;
    public String name;
    public String market;
    public String remark;
    public int checkKey;
    public String tradeStatus;
    public String financStatus;
    public String stockStatus;
    public String fundStatus;

    /**
     * On a plain new PreRealmItem() the instanceof test is false and nothing is injected; only a
     * Realm proxy subclass takes the branch.
     */
    public PreRealmItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Plain setters exist only for checkKey and the four status strings; code, name, market,
     * remark, count and primaryKey are set through the realmSet$ methods.
     */
    public void setCheckKey(int checkKey) {
        this.checkKey = checkKey;
    }

    public void setTradeStatus(String tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    public void setFinancStatus(String financStatus) {
        this.financStatus = financStatus;
    }

    public void setStockStatus(String stockStatus) {
        this.stockStatus = stockStatus;
    }

    public void setFundStatus(String fundStatus) {
        this.fundStatus = fundStatus;
    }

    //以下为Realm代理接口的字段访问方法
    @Override
    public String realmGet$remark() {
        return remark;
    }

    @Override
    public void realmSet$primaryKey(int primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    public void realmSet$count(int count) {
        this.count = count;
    }

    @Override
    public void realmSet$remark(String remark) {
        this.remark = remark;
    }

    @Override
    public String realmGet$code() {
        return code;
    }

    @Override
    public void realmSet$market(String market) {
        this.market = market;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public int realmGet$count() {
        return count;
    }

    @Override
    public int realmGet$primaryKey() {
        return primaryKey;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$market() {
        return market;
    }

    @Override
    public void realmSet$code(String code) {
        this.code = code;
    }
}
