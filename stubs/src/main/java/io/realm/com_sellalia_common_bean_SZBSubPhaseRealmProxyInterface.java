// Stand-in for the accessor interface Realm generates for com.sellalia.common.bean.SZBSubPhase
// (Realm is replaced by an in-memory store in stubs/, see README).
package io.realm;

public interface com_sellalia_common_bean_SZBSubPhaseRealmProxyInterface {
    String realmGet$subTradingPhaseCode();

    void realmSet$subTradingPhaseCode(String value);

    byte realmGet$tradingType();

    void realmSet$tradingType(byte value);
}
