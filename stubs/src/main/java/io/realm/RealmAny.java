// Stand-in for io.realm.RealmAny (Realm Java): only its value kinds are named, by the RealmAny fragments in unnamed.
package io.realm;

public final class RealmAny {
    private RealmAny() {
    }

    /** The kinds of value a RealmAny holds. */
    public enum Type { UUID, OBJECT_ID, FLOAT, DECIMAL128, BINARY }
}
