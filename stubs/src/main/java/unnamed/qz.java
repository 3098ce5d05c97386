// Stand-in for Realm Java's immutable object schema over a native table, which RealmSchemaTables builds.
// The in-memory Realm has no tables, so it only fails.
package unnamed;

import io.realm.BaseRealm;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;
import io.realm.internal.Table;
import io.realm.internal.Util;

final class qz extends RealmObjectSchema {
    qz(BaseRealm realm, RealmSchema schema, Table table) {
        throw Util.none();
    }
}
