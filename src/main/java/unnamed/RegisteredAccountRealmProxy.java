package unnamed;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Util;

import java.util.Map;
import java.util.Set;

/**
 * Realm proxy for {@link RegisteredAccount} (schema "RegisteredAccount"), as the other proxies call it. The in-memory Realm keeps
 * plain model objects and creates no proxy, so each member only fails.
 */
public class RegisteredAccountRealmProxy {
    public static final class RegisteredAccountColumnInfo extends io.realm.internal.ColumnInfo {
        RegisteredAccountColumnInfo() {
            super(0);
        }
    }

    public static RegisteredAccount copyOrUpdate(Realm realm, RegisteredAccountColumnInfo columnInfo, RegisteredAccount object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        throw Util.none();
    }
}
