package unnamed;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Util;

import java.util.Map;
import java.util.Set;

/**
 * Realm proxy for {@link AccountDetails} (schema "Role"), as the other proxies call it. The in-memory Realm keeps
 * plain model objects and creates no proxy, so each member only fails.
 */
public class AccountDetailsRealmProxy {
    public static final class AccountDetailsColumnInfo extends io.realm.internal.ColumnInfo {
        AccountDetailsColumnInfo() {
            super(0);
        }
    }

    public static AccountDetails copyOrUpdate(Realm realm, AccountDetailsColumnInfo columnInfo, AccountDetails object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        throw Util.none();
    }
}
