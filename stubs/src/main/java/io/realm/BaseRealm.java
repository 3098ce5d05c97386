// Stand-in for io.realm.BaseRealm (Realm Java). Only the generated *RealmProxy classes use it, and the in-memory
// Realm never creates a proxy, so each member only fails; the names are those the proxies call.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsSharedRealm;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.Util;

import java.util.List;

public abstract class BaseRealm {
    /** Handed to a proxy while it is built; the in-memory Realm builds none. */
    public static final ThreadLocal<RealmObjectContext> objectContext = new ThreadLocal<>();
    /** The thread that opened this instance. */
    public final long threadId = Thread.currentThread().getId();
    /** The native shared Realm; the in-memory Realm has none. */
    public final OsSharedRealm sharedRealm = null;
    final RealmConfiguration configuration;
    boolean closed;

    BaseRealm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    /** The configured name of the store. */
    public String getPath() {
        return configuration.name;
    }

    /** The store version, raised by every change. */
    public long getVersion() {
        return Store.version;
    }

    public boolean isFrozen() {
        return false;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Fails once this instance was closed. */
    public void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    public OsSharedRealm m0() { throw Util.none(); }
    public RealmSchema getSchema() { throw Util.none(); }
    public Table getTable(Class<? extends RealmModel> clazz) { throw Util.none(); }
    public <E extends RealmModel> E get(Class<E> clazz, Object key, boolean accept, List<String> excluded) { throw Util.none(); }

    /** What a proxy under construction reads from its thread. */
    public static final class RealmObjectContext {
        public void set(BaseRealm realm, Row row, ColumnInfo info, boolean accept, List<?> excluded) { throw Util.none(); }
        public void clear() { throw Util.none(); }
        public ColumnInfo getColumnInfo() { throw Util.none(); }
        public Realm getRealm() { throw Util.none(); }
        public Row getRow() { throw Util.none(); }
        public boolean getAcceptDefaultValue() { throw Util.none(); }
        public List<String> getExcludeFields() { throw Util.none(); }
    }
}
