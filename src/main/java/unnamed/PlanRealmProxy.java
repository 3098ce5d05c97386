package unnamed;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Util;

import java.util.Map;
import java.util.Set;

/**
 * Realm proxy for {@link Plan} (schema "Plan"), as the other proxies call it. The in-memory Realm keeps
 * plain model objects and creates no proxy, so each member only fails.
 */
public class PlanRealmProxy {
    public static final class ColumnInfo extends io.realm.internal.ColumnInfo {
        ColumnInfo() {
            super(0);
        }
    }

    public static Plan copyOrUpdate(Realm realm, ColumnInfo columnInfo, Plan object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        throw Util.none();
    }
}
