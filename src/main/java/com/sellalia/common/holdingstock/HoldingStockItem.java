/*
 * Realm model for a holding-stock label row: identity and label fields, plus trade details (date,
 * time, volume, cost price, direction) that HoldingStockCacheManager queries by holdType, hsMarket
 * and hsCode. Its realmGet$ and realmSet$ methods implement the Realm proxy interface by reading
 * and writing the plain fields directly, so on an unmanaged instance they behave as plain field
 * access.
 */
package com.sellalia.common.holdingstock;

import io.realm.RealmObject;
import io.realm.com_sellalia_common_holdingstock_HoldingStockItemRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * 持仓标签
 */
public class HoldingStockItem  extends RealmObject implements com_sellalia_common_holdingstock_HoldingStockItemRealmProxyInterface {

    public String hsId;      // 唯一ID
    public int hsSeq;          // 表ID
    public String hsAccount;   // 账号
    public String hsName;      // 股票名称
    public String hsRemark;    // 标签内容
    public String hsSecondary; // 二级标签
    public String hsMarket;    // 市场, matched by HoldingStockCacheManager's queries
    public String hsCode;      // 证券代码, matched by HoldingStockCacheManager's queries
    /**
     * HoldingStockCacheManager loads value 1 for the cost-price lookup and 2 or 3 for the trade
     * lists.
     */
    public int holdType;       // 标签类型

    //持仓
    public String cjDate;         // 成交日期
    public String cjTime;         // 成交时间
    /**
     * Kept as text, but HoldingStockCacheManager parses a non-empty value with Long.parseLong, so
     * it must hold a base-10 integer.
     */
    public String cjl;            // 成交量
    /**
     * Returned as is by the holdType 1 lookup, and copied into HoldingStockResp for types 2 and 3.
     */
    public String cbj;            // 成本价
    /**
     * Parsed with Integer.parseInt when non-empty, so any non-empty value must be an integer.
     */
    public String tradeType;      // 买卖方向

    /**
     * When Realm creates this object as a proxy, the object context is injected at construction; a
     * plain new HoldingStockItem() skips that step.
     */
    public HoldingStockItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$cjDate() {
        return cjDate;
    }

    @Override
    public String realmGet$hsName() {
        return hsName;
    }

    @Override
    public String realmGet$cjTime() {
        return cjTime;
    }

    @Override
    public String realmGet$hsId() {
        return hsId;
    }

    @Override
    public void realmSet$hsSeq(int i) {
        this.hsSeq = i;
    }

    @Override
    public void realmSet$hsName(String s) {
        this.hsName = s;
    }

    @Override
    public void realmSet$holdType(int i) {
        this.holdType = i;
    }

    @Override
    public void realmSet$hsSecondary(String key) {
        this.hsSecondary=key;
    }

    @Override
    public String realmGet$hsRemark() {
        return hsRemark;
    }

    @Override
    public String realmGet$cjl() {
        return cjl;
    }

    @Override
    public void realmSet$tradeType(String s) {
        this.tradeType = s;
    }

    @Override
    public void realmSet$cjDate(String cjDate) {
        this.cjDate=cjDate;
    }

    @Override
    public void realmSet$cjTime(String cjTime) {
        this.cjTime=cjTime;
    }

    @Override
    public int realmGet$hsSeq() {
        return hsSeq;
    }

    @Override
    public int realmGet$holdType() {
        return holdType;
    }

    @Override
    public String realmGet$hsAccount() {
        return hsAccount;
    }

    @Override
    public String realmGet$tradeType() {
        return tradeType;
    }

    @Override
    public void realmSet$hsRemark(String remark) {
        this.hsRemark=remark;
    }

    @Override
    public String realmGet$cbj() {
        return cbj;
    }

    @Override
    public void realmSet$cbj(String cbj) {
        this.cbj = cbj;
    }

    @Override
    public void realmSet$cjl(String cjl) {
        this.cjl = cjl;
    }

    @Override
    public String realmGet$hsSecondary() {
        return hsSecondary;
    }

    @Override
    public void realmSet$hsAccount(String account) {
        this.hsAccount=account;
    }

    @Override
    public void realmSet$hsId(String s) {
        this.hsId=s;
    }
}
