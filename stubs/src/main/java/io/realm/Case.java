// Stand-in for Realm's Case (Realm is replaced by an in-memory store in stubs/, see README).
package io.realm;

/** Whether a string condition tells upper from lower case. */
public enum Case {
    SENSITIVE, INSENSITIVE
}
