// Stand-in for Realm's generated-proxy contract (Realm is replaced by an in-memory store in stubs/,
// see README). The in-memory store makes no proxies, so no object implements this at run time.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
