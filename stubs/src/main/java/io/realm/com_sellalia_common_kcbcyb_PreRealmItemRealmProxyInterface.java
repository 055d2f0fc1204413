// Stand-in for the accessor interface Realm generates for com.sellalia.common.kcbcyb.PreRealmItem
// (Realm is replaced by an in-memory store in stubs/, see README).
package io.realm;

public interface com_sellalia_common_kcbcyb_PreRealmItemRealmProxyInterface {
    int realmGet$primaryKey();

    void realmSet$primaryKey(int value);

    int realmGet$count();

    void realmSet$count(int value);

    String realmGet$code();

    void realmSet$code(String value);

    String realmGet$name();

    void realmSet$name(String value);

    String realmGet$market();

    void realmSet$market(String value);

    String realmGet$remark();

    void realmSet$remark(String value);
}
