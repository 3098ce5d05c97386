package unnamed;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Util;

import java.util.Map;
import java.util.Set;

/**
 * Realm proxy for {@link SessionRecord} (schema "Wallet"), as the other proxies call it. The in-memory Realm keeps
 * plain model objects and creates no proxy, so each member only fails.
 */
public class WalletRealmProxy {
    public static final class WalletColumnInfo extends io.realm.internal.ColumnInfo {
        WalletColumnInfo() {
            super(0);
        }
    }

    public static SessionRecord copy(Realm realm, WalletColumnInfo columnInfo, SessionRecord object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        throw Util.none();
    }
}
