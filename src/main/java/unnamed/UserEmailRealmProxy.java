package unnamed;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Util;

import java.util.Map;
import java.util.Set;

/**
 * Realm proxy for {@link UserEmail} (schema "UserEmail"), as the other proxies call it. The in-memory Realm keeps
 * plain model objects and creates no proxy, so each member only fails.
 */
public class UserEmailRealmProxy {
    public static final class UserEmailColumnInfo extends io.realm.internal.ColumnInfo {
        UserEmailColumnInfo() {
            super(0);
        }
    }

    public static UserEmail copyOrUpdate(Realm realm, UserEmailColumnInfo columnInfo, UserEmail object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        throw Util.none();
    }
}
