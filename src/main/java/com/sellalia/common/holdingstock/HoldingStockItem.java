package com.sellalia.common.holdingstock;

import io.realm.RealmObject;
import io.realm.com_sellalia_common_holdingstock_HoldingStockItemRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * 持仓标签
 */
public class HoldingStockItem  extends RealmObject implements com_sellalia_common_holdingstock_HoldingStockItemRealmProxyInterface {

    /**
     * These fields are read and written only through the accessors below.
     */
    public String hsId;      // 唯一ID
    public int hsSeq;          // 表ID
    public String hsAccount;   // 账号
    public String hsName;      // 股票名称
    public String hsRemark;    // 标签内容
    public String hsSecondary; // 二级标签
    /**
     * holdType selects the query in HoldingStockCacheManager. Type 1 yields only cbj, while types
     * 2 and 3 yield full trade records.
     */
    public int holdType;       // 标签类型

    //持仓
    public String cjDate;         // 成交日期
    public String cjTime;         // 成交时间
    /**
     * cjl and tradeType are text here but are parsed to long and int when read, so they must hold
     * digits or be empty.
     */
    public String cjl;            // 成交量
    public String cbj;            // 成本价
    public String tradeType;      // 买卖方向

    public HoldingStockItem() {
        // Only proxy instances take this extra step. A plain instance starts with all fields null
        // or zero.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).b();
        }
    }

    @Override
    public String A() {
        return cjDate;
    }

    @Override
    public String C() {
        return hsName;
    }

    @Override
    public String E() {
        return cjTime;
    }

    @Override
    public String M() {
        return hsId;
    }

    @Override
    public void b(int i) {
        this.hsSeq = i;
    }

    @Override
    public void d(String s) {
        this.hsName = s;
    }

    @Override
    public void e(int i) {
        this.holdType = i;
    }

    /**
     * Overload of e: the int version sets holdType, and this one sets hsSecondary.
     */
    @Override
    public void e(String key) {
        this.hsSecondary=key;
    }

    @Override
    public String f() {
        return hsRemark;
    }

    @Override
    public String h() {
        return cjl;
    }

    /**
     * h() reads cjl, but h(String) writes tradeType.
     */
    @Override
    public void h(String s) {
        this.tradeType = s;
    }

    @Override
    public void i(String cjDate) {
        this.cjDate=cjDate;
    }

    @Override
    public void l(String cjTime) {
        this.cjTime=cjTime;
    }

    @Override
    public int n() {
        return hsSeq;
    }

    @Override
    public int o() {
        return holdType;
    }

    @Override
    public String p() {
        return hsAccount;
    }

    @Override
    public String q() {
        return tradeType;
    }

    /**
     * q() reads tradeType, but q(String) writes hsRemark.
     */
    @Override
    public void q(String remark) {
        this.hsRemark=remark;
    }

    @Override
    public String u() {
        return cbj;
    }

    @Override
    public void w(String cbj) {
        this.cbj = cbj;
    }

    @Override
    public void x(String cjl) {
        this.cjl = cjl;
    }

    @Override
    public String y() {
        return hsSecondary;
    }

    /**
     * y() reads hsSecondary, but y(String) writes hsAccount.
     */
    @Override
    public void y(String account) {
        this.hsAccount=account;
    }

    @Override
    public void z(String s) {
        this.hsId=s;
    }
}
