// Stand-in for Realm's RealmObject (Realm is replaced by an in-memory store in stubs/, see README).
package io.realm;

import java.util.ArrayList;
import java.util.List;

/** Base of the models. A stored object is managed: it stays valid until it is deleted. */
public abstract class RealmObject {
    transient List<RealmObject> table;
    transient boolean loaded = true;
    transient boolean valid = true;
    private final transient List<RealmChangeListener<RealmObject>> listeners = new ArrayList<>();

    public final boolean isLoaded() {
        return loaded;
    }

    public final boolean isValid() {
        return valid;
    }

    public final void deleteFromRealm() {
        if (table == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        Realm.requireTransaction();
        Realm.changed(this);
        table.remove(this);
        table = null;
        valid = false;
    }

    @SuppressWarnings("unchecked")
    public final <E extends RealmObject> void addChangeListener(RealmChangeListener<E> listener) {
        listeners.add((RealmChangeListener<RealmObject>) listener);
        Realm.observe(this);
    }

    public final void removeAllChangeListeners() {
        listeners.clear();
        Realm.forget(this);
    }

    void notifyListeners() {
        for (RealmChangeListener<RealmObject> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }
}
