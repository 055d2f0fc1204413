// Stand-in for Realm (io.realm): the real one needs its native library and a build-time bytecode
// transformer. This keeps each configuration's tables in memory: writes run in transactions, one at a
// time on a writer thread, are undone when the transaction throws, and then notify the change
// listeners on their own loopers. A model's "primaryKey" field, where it has one, is its key.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm implements Closeable {
    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Map<Class<?>, List<RealmObject>>> files = new HashMap<>();
    private static final ExecutorService writer = Executors.newSingleThreadExecutor();
    private static final Map<Object, Handler> observers = new IdentityHashMap<>();
    /** Objects written or deleted by the running transaction; only the writer touches it. */
    private static Set<RealmObject> changes;

    final Map<Class<?>, List<RealmObject>> tables;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private Realm(Map<Class<?>, List<RealmObject>> tables) {
        this.tables = tables;
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init(Context) before getDefaultInstance()");
        }
        Map<Class<?>, List<RealmObject>> tables = files.get(defaultConfiguration.getRealmFileName());
        if (tables == null) {
            tables = new HashMap<>();
            files.put(defaultConfiguration.getRealmFileName(), tables);
        }
        return new Realm(tables);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Runs the transaction on the writer thread, then calls onSuccess or, with what it threw,
     * onError on this thread's looper (on the writer thread when this thread has none).
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
                                        Transaction.OnError onError) {
        Looper looper = Looper.myLooper();
        Handler handler = looper == null ? null : new Handler(looper);
        Realm background = new Realm(tables);
        writer.execute(() -> {
            Throwable failure = null;
            try {
                background.executeTransaction(transaction);
            } catch (Throwable e) {
                failure = e;
            }
            final Throwable error = failure;
            Runnable callback = () -> {
                if (error == null) {
                    if (onSuccess != null) {
                        onSuccess.onSuccess();
                    }
                } else if (onError != null) {
                    onError.onError(error);
                }
            };
            if (handler == null) {
                callback.run();
            } else {
                handler.post(callback);
            }
        });
    }

    private void executeTransaction(Transaction transaction) {
        Set<RealmObject> changed = Collections.newSetFromMap(new IdentityHashMap<>());
        synchronized (tables) {
            Map<Class<?>, List<RealmObject>> backup = new HashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
                backup.put(table.getKey(), new ArrayList<>(table.getValue()));
            }
            changes = changed;
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
                    List<RealmObject> before = backup.get(table.getKey());
                    table.getValue().clear();
                    if (before != null) {
                        table.getValue().addAll(before);
                    }
                }
                throw e;
            } finally {
                changes = null;
            }
        }
        notifyCommitted(changed);
    }

    /** Stores a copy of the object, or, where a stored one has the same primary key, updates that one. */
    public void insertOrUpdate(RealmObject object) {
        requireTransaction();
        List<RealmObject> table = tables.get(object.getClass());
        if (table == null) {
            table = new ArrayList<>();
            tables.put(object.getClass(), table);
        }
        Field key = fieldOf(object.getClass(), "primaryKey");
        RealmObject stored = null;
        if (key != null) {
            for (RealmObject row : table) {
                if (Objects.equals(valueOf(key, row), valueOf(key, object))) {
                    stored = row;
                    break;
                }
            }
        }
        if (stored == null) {
            stored = newInstance(object.getClass());
            stored.table = table;
            table.add(stored);
        }
        copyFields(object, stored);
        changed(stored);
    }

    /** An unmanaged copy of a stored object, which later writes do not change. */
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        E copy = newInstance(realmObject.getClass());
        copyFields(realmObject, copy);
        return copy;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    static void requireTransaction() {
        if (changes == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    static void changed(RealmObject object) {
        changes.add(object);
    }

    /** Registers an object or results whose listeners are called on this thread's looper. */
    static synchronized void observe(Object owner) {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            observers.put(owner, new Handler(looper));
        }
    }

    static synchronized void forget(Object owner) {
        observers.remove(owner);
    }

    /** Posts a task to the looper of the calling thread, or runs it now when the thread has none. */
    static void later(Runnable task) {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            task.run();
        } else {
            new Handler(looper).post(task);
        }
    }

    private static synchronized void notifyCommitted(Set<RealmObject> changed) {
        Set<Class<?>> classes = new HashSet<>();
        for (RealmObject object : changed) {
            classes.add(object.getClass());
        }
        for (Map.Entry<Object, Handler> observer : observers.entrySet()) {
            Object owner = observer.getKey();
            if (owner instanceof RealmObject && changed.contains(owner)) {
                observer.getValue().post(((RealmObject) owner)::notifyListeners);
            } else if (owner instanceof RealmResults && classes.contains(((RealmResults<?>) owner).type())) {
                observer.getValue().post(((RealmResults<?>) owner)::refresh);
            }
        }
    }

    static Field fieldOf(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        return null;
    }

    static Object valueOf(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <E> E newInstance(Class<?> clazz) {
        try {
            return (E) clazz.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("A Realm model needs a public no-argument constructor: " + clazz, e);
        }
    }

    private static void copyFields(Object from, Object to) {
        for (Class<?> c = from.getClass(); c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Object value = valueOf(field, from);
                if (value instanceof RealmList) {
                    RealmList<Object> list = new RealmList<>();
                    list.addAll((RealmList<?>) value);
                    value = list;
                }
                try {
                    field.set(to, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
