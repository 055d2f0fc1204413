package com.sellalia.common.kcbcyb;

import io.realm.RealmObject;
import io.realm.com_sellalia_common_kcbcyb_PreRealmItemRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model whose public fields are read and written through the proxy interface methods below.
 * Each method maps to exactly one field.
 */
public class PreRealmItem extends RealmObject implements com_sellalia_common_kcbcyb_PreRealmItemRealmProxyInterface {
    public int primaryKey;//主键
    public int count;
    public String code;
    public String name;
    public String market;
    public String remark;

    public PreRealmItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).b();
        }
    }

    //以下为Realm代理接口的字段访问方法
    @Override
    public String O() {
        return remark;
    }

    @Override
    public void a(int primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * c is overloaded. The int form sets count and the String form sets remark, so the argument
     * type selects the field.
     */
    @Override
    public void c(int count) {
        this.count = count;
    }

    @Override
    public void c(String remark) {
        this.remark = remark;
    }

    @Override
    public String g() {
        return code;
    }

    @Override
    public void g(String market) {
        this.market = market;
    }

    @Override
    public void o(String name) {
        this.name = name;
    }

    @Override
    public int r() {
        return count;
    }

    @Override
    public int realmGet$primaryKey() {
        return primaryKey;
    }

    @Override
    public String s() {
        return name;
    }

    @Override
    public String t() {
        return market;
    }

    @Override
    public void u(String code) {
        this.code = code;
    }
}
