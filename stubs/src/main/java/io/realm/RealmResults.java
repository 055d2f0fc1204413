// Stand-in for Realm's RealmResults (Realm is replaced by an in-memory store in stubs/, see README).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Flowable;

/** The objects a query matched; it is run again after each write to its class that a listener watches. */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private List<E> rows;
    boolean loaded = true;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();

    RealmResults(RealmQuery<E> query, List<E> rows) {
        this.query = query;
        this.rows = rows;
    }

    Class<E> type() {
        return query.clazz;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** False once the Realm that ran the query is closed. */
    public boolean isValid() {
        return !query.realm.isClosed();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
        Realm.observe(this);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        Realm.forget(this);
    }

    /** Emits these results. */
    public Flowable<RealmResults<E>> asFlowable() {
        return Flowable.just(this);
    }

    void refresh() {
        rows = query.rows();
        loaded = true;
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }
}
