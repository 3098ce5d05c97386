package unnamed;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Util;

import java.util.Map;
import java.util.Set;

/**
 * Realm proxy for {@link ProfileRecord} (schema "SMS"), as the other proxies call it. The in-memory Realm keeps
 * plain model objects and creates no proxy, so each member only fails.
 */
public class SMSRealmProxy {
    public static final class SMSColumnInfo extends io.realm.internal.ColumnInfo {
        SMSColumnInfo() {
            super(0);
        }
    }

    public static ProfileRecord copy(Realm realm, SMSColumnInfo columnInfo, ProfileRecord object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        throw Util.none();
    }
}
