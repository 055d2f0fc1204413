// Stand-in for Realm's RealmList (Realm is replaced by an in-memory store in stubs/, see README).
package io.realm;

import java.util.ArrayList;

/** A model's list of other models; here a plain list that is stored with its owner. */
public class RealmList<E> extends ArrayList<E> {
}
