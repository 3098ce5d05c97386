// Stand-in for io.realm.RealmSchema (Realm Java). Only the generated *RealmProxy classes and the schema fragment use it,
// and the in-memory Realm never creates a proxy, so each member that needs the native Realm only fails.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.Util;

import java.util.Set;

public abstract class RealmSchema {
    /** The Realm this schema describes. */
    protected final BaseRealm f;

    protected RealmSchema(BaseRealm realm, Object columnIndices) {
        f = realm;
    }

    public ColumnInfo getColumnInfo(Class<? extends RealmModel> clazz) { throw Util.none(); }

    /** The schemas of all stored classes. */
    public abstract Set<RealmObjectSchema> d();

    /** Fails with message when name is null or empty. */
    protected static void b(String name, String message) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }
}
