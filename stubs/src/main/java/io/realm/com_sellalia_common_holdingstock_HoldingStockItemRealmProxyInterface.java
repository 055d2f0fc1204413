// Stand-in for the accessor interface Realm generates for
// com.sellalia.common.holdingstock.HoldingStockItem (Realm is replaced by an in-memory store in
// stubs/, see README).
package io.realm;

public interface com_sellalia_common_holdingstock_HoldingStockItemRealmProxyInterface {
    String realmGet$hsId();

    void realmSet$hsId(String value);

    int realmGet$hsSeq();

    void realmSet$hsSeq(int value);

    String realmGet$hsAccount();

    void realmSet$hsAccount(String value);

    String realmGet$hsName();

    void realmSet$hsName(String value);

    String realmGet$hsRemark();

    void realmSet$hsRemark(String value);

    String realmGet$hsSecondary();

    void realmSet$hsSecondary(String value);

    int realmGet$holdType();

    void realmSet$holdType(int value);

    String realmGet$cjDate();

    void realmSet$cjDate(String value);

    String realmGet$cjTime();

    void realmSet$cjTime(String value);

    String realmGet$cjl();

    void realmSet$cjl(String value);

    String realmGet$cbj();

    void realmSet$cbj(String value);

    String realmGet$tradeType();

    void realmSet$tradeType(String value);
}
