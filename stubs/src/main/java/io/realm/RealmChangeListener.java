// Stand-in for Realm's RealmChangeListener (Realm is replaced by an in-memory store in stubs/, see README).
package io.realm;

/** Called on the registering thread's looper when an async query has loaded or a write changed the data. */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
