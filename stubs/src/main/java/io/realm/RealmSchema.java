// Stand-in for io.realm.RealmSchema (Realm Java). Only the generated *RealmProxy classes use it, and the in-memory
// Realm never creates a proxy, so each member only fails; the names are those the proxies call.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.Util;

public abstract class RealmSchema {
    public ColumnInfo e(Class<? extends RealmModel> clazz) { throw Util.none(); }
    public ColumnInfo getColumnInfo(Class<? extends RealmModel> clazz) { throw Util.none(); }
}
