// Stand-in for Realm's RealmQuery (Realm is replaced by an in-memory store in stubs/, see README).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Conditions on a model's fields, all of which a row must meet. */
public class RealmQuery<E extends RealmObject> {
    private interface Condition {
        boolean test(Object value);
    }

    final Realm realm;
    final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    private RealmQuery<E> add(String fieldName, Condition condition) {
        Field field = Realm.fieldOf(clazz, fieldName);
        if (field == null) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in " + clazz.getSimpleName());
        }
        fields.add(field);
        conditions.add(condition);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return add(fieldName, stored -> casing == Case.INSENSITIVE && stored != null && value != null
                ? ((String) stored).equalsIgnoreCase(value) : Objects.equals(stored, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Byte value) {
        return equalNumber(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equalNumber(fieldName, value);
    }

    private RealmQuery<E> equalNumber(String fieldName, Number value) {
        return add(fieldName, stored -> value == null ? stored == null
                : stored != null && ((Number) stored).longValue() == value.longValue());
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return add(fieldName, stored -> stored != null && ((String) stored).contains(value));
    }

    @SuppressWarnings("unchecked")
    List<E> rows() {
        List<E> rows = new ArrayList<>();
        synchronized (realm.tables) {
            List<RealmObject> table = realm.tables.get(clazz);
            if (table == null) {
                return rows;
            }
            next:
            for (RealmObject row : table) {
                for (int i = 0; i < conditions.size(); i++) {
                    if (!conditions.get(i).test(Realm.valueOf(fields.get(i), row))) {
                        continue next;
                    }
                }
                rows.add((E) row);
            }
        }
        return rows;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, rows());
    }

    /** Results that load on this thread's looper and then call their listeners. */
    public RealmResults<E> findAllAsync() {
        RealmResults<E> results = new RealmResults<>(this, new ArrayList<>());
        results.loaded = false;
        Realm.later(results::refresh);
        return results;
    }

    public E findFirst() {
        List<E> rows = rows();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The first match, loaded on this thread's looper, which then calls its listeners; when
     * nothing matches it loads as an invalid object.
     */
    public E findFirstAsync() {
        E first = findFirst();
        E result = first != null ? first : Realm.newInstance(clazz);
        result.valid = first != null;
        result.loaded = false;
        Realm.later(() -> {
            result.loaded = true;
            result.notifyListeners();
        });
        return result;
    }
}
