package unnamed;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Util;

import java.util.Map;
import java.util.Set;

/**
 * Realm proxy for {@link ChatMessage} (schema "ChatDetails"), as the other proxies call it. The in-memory Realm keeps
 * plain model objects and creates no proxy, so each member only fails.
 */
public class ChatDetailsRealmProxy {
    public static final class ChatDetailsColumnInfo extends io.realm.internal.ColumnInfo {
        ChatDetailsColumnInfo() {
            super(0);
        }
    }

    public static ChatMessage copyOrUpdate(Realm realm, ChatDetailsColumnInfo columnInfo, ChatMessage object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        throw Util.none();
    }
}
