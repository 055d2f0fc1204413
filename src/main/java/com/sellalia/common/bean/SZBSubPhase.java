/*
 * A Realm-stored pair of sub-trading-phase code and trading type. The realmGet$ and realmSet$
 * methods let Realm's proxy interface reach the two fields; on a plain instance they read and
 * write the fields directly.
 */
package com.sellalia.common.bean;

import io.realm.RealmObject;
import io.realm.com_sellalia_common_bean_SZBSubPhaseRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class SZBSubPhase extends RealmObject implements com_sellalia_common_bean_SZBSubPhaseRealmProxyInterface {

    public String subTradingPhaseCode;
    public byte tradingType;

    /**
     * Only a Realm proxy instance injects its object context; an instance made with new skips this
     * and stays unmanaged.
     */
    public SZBSubPhase() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$subTradingPhaseCode() {
        return subTradingPhaseCode;
    }

    @Override
    public byte realmGet$tradingType() {
        return tradingType;
    }

    @Override
    public void realmSet$subTradingPhaseCode(String subTradingPhaseCode) {
        this.subTradingPhaseCode = subTradingPhaseCode;
    }

    @Override
    public void realmSet$tradingType(byte tradingType) {
        this.tradingType = tradingType;
    }
}
