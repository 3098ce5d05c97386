/*
 * Binds the ServiceAccount model to rows of the AppSystem table, so each getter and setter reads
 * or writes a column of a live row instead of a Java field. newProxyInstance and copyOrUpdate fill
 * the shared object context with a realm, row and AppSystemColumnInfo, construct a proxy while it
 * is set, then clear it. realm$injectObjectContext reads that context, so it must run while the
 * context is set. copyOrUpdate returns a live proxy of the same thread and path unchanged.
 * Otherwise it either inserts a new row through copy or overwrites the row found by its id through
 * update. The cache map passed through these methods makes each source object map to at most one
 * proxy within that map.
 */
package unnamed;

import io.realm.ImportFlag;
import io.realm.RealmFieldType;
import io.realm.exceptions.RealmException;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import io.realm.BaseRealm;
import io.realm.ProxyState;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

public class AppSystemRealmProxy extends ServiceAccount implements RealmObjectProxy, AppSystemRealmProxyInterface {

    /**
     * Built once when the class loads; getExpectedObjectSchemaInfo hands out this same instance
     * rather than rebuilding it.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();
    /**
     * Column indices for this proxy's table, taken from the object context; null until
     * realm$injectObjectContext runs.
     */
    public AppSystemColumnInfo columnInfo;
    /**
     * Links the proxy to its realm and row and tracks whether construction is finished; every
     * accessor dereferences it, so none may be called before it is set.
     */
    public ProxyState<ServiceAccount> proxyState;

    /**
     * proxyState must already be non-null when this body runs; marking construction finished
     * switches the setters from the raw table writes used during construction to the checked row
     * writes, and makes realmSetId throw.
     */
    public AppSystemRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // The guard makes injection happen once; a second call keeps the existing realm, row and
        // column info.
        if (proxyState != null) {
            return;
        }
        // Reads whatever the context holds at this moment, which is only this object's row between
        // objectContext.set and clear in newProxyInstance or copyOrUpdate.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        columnInfo = (AppSystemColumnInfo) context.getColumnInfo();
        proxyState = new ProxyState<ServiceAccount>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public String realmGetId() {
        // checkIfValid runs first so a realm in an unusable state fails there rather than at the
        // row read.
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.idColumnIndex);
    }

    @Override
    public void realmSetId(String value) {
        // During construction the value is dropped without error, since copy and update supply the
        // id through the builder; after that any call throws, even one passing the current id.
        if (!proxyState.isUnderConstruction()) {
            // Primary Key
            proxyState.getRealm$realm().checkIfValid();
            throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
        }
    }

    @Override
    public String realmGetName() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.nameColumnIndex);
    }

    @Override
    public void realmSetName(String value) {
        // During construction the write happens only if the context allowed default values,
        // otherwise the call does nothing and the row keeps what the builder stored; proxies from
        // newProxyInstance and copyOrUpdate always pass false.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Write straight into the row's table
            Row row = proxyState.getRow$realm();
            if (value == null) {
                // Table-level write keyed by the row's object key rather than through the Row,
                // since the proxy is not yet marked constructed.
                row.getTable().setNull(columnInfo.nameColumnIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.nameColumnIndex, row.getObjectKey(), value, true);
            }

            return;
        }

        // After construction the realm is checked first; null is routed to setNull, so setString
        // only ever receives a non-null value.
        proxyState.getRealm$realm().checkIfValid();

        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.nameColumnIndex);
            return;
        }

        proxyState.getRow$realm().setString(columnInfo.nameColumnIndex, value);
    }

    @Override
    public String realmGetImage() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.imageColumnIndex);
    }

    @Override
    public String realmGetDesc() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.descColumnIndex);
    }

    @Override
    public void realmSetDesc(String value) {
        // Follows the same three-way rule as realmSetName: ignored during construction without
        // default values, table write during construction, checked row write afterwards.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Write straight into the row's table
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.descColumnIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.descColumnIndex, row.getObjectKey(), value, true);
            }

            return;
        }

        proxyState.getRealm$realm().checkIfValid();

        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.descColumnIndex);
            return;
        }

        proxyState.getRow$realm().setString(columnInfo.descColumnIndex, value);
    }

    @Override
    public String realmGetColor() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.colorColumnIndex);
    }

    @Override
    public void realmSetColor(String value) {
        // Same construction rule and null routing as realmSetName, applied to the color column.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Write straight into the row's table
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.colorColumnIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.colorColumnIndex, row.getObjectKey(), value, true);
            }

            return;
        }

        proxyState.getRealm$realm().checkIfValid();

        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.colorColumnIndex);
            return;
        }

        proxyState.getRow$realm().setString(columnInfo.colorColumnIndex, value);
    }

    @Override
    public boolean realmGetCurrent() {
        proxyState.getRealm$realm().checkIfValid();
        // No null branch here, unlike the String getters: the result is a primitive boolean.
        return proxyState.getRow$realm().getBoolean(columnInfo.currentColumnIndex);
    }

    @Override
    public void realmSetCurrent(boolean value) {
        // The parameter is primitive, so there is no null case; otherwise the same construction
        // rule as the String setters applies.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Write straight into the row's table
            Row row = proxyState.getRow$realm();
            row.getTable().z(columnInfo.currentColumnIndex, row.getObjectKey(), value, true);

            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.currentColumnIndex, value);
    }

    public static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The 6 matches the six addPersistedProperty calls below and the six columns
        // AppSystemColumnInfo registers; adding a field means changing both.
        final OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "AppSystem", false, 6, 0);
        // id is the only property with the first flag true, and it is the column copyOrUpdate
        // searches as the primary key.
        builder.addPersistedProperty("", "id", RealmFieldType.STRING, true, false, false);
        builder.addPersistedProperty("", "name", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "image", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "desc", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "color", RealmFieldType.STRING, false, false, false);
        // current is the only property whose last flag is true, and the only non-String one.
        builder.addPersistedProperty("", "current", RealmFieldType.BOOLEAN, false, false, true);
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Each call builds a fresh AppSystemColumnInfo that resolves its indices from the given
     * schema.
     */
    public static AppSystemColumnInfo createColumnInfo(OsSchemaInfo osSchemaInfo) {
        return new AppSystemColumnInfo(osSchemaInfo);
    }

    public static ServiceAccount copy(Realm realm, AppSystemColumnInfo columnInfo, ServiceAccount newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Returning the cached proxy keeps two references to the same source object from inserting
        // two rows.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (ServiceAccount) cachedRealmObject;
        }
        Table table = realm.getTable(ServiceAccount.class);
        // Values are collected on the builder in column order and written as one new row by
        // createNewObject.
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addString(columnInfo.idColumnIndex, newObject.realmGetId());
        builder.addString(columnInfo.nameColumnIndex, newObject.realmGetName());
        builder.addString(columnInfo.imageColumnIndex, newObject.realmGetImage());
        builder.addString(columnInfo.descColumnIndex, newObject.realmGetDesc());
        builder.addString(columnInfo.colorColumnIndex, newObject.realmGetColor());
        builder.S0(columnInfo.currentColumnIndex, newObject.realmGetCurrent());
        // The proxy is created only after the row exists, then cached under the source object so
        // later lookups in the same map return it.
        AppSystemRealmProxy proxy = newProxyInstance(realm, builder.createNewObject());
        cache.put(newObject, proxy);
        return proxy;
    }

    public static ServiceAccount copyOrUpdate(Realm realm, AppSystemColumnInfo columnInfo, ServiceAccount object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Frozen objects and plain objects that are not proxies fall through to be copied; a live
        // proxy on this thread whose realm has the same path is already stored there and is
        // returned as is.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                // Cross-thread proxies are rejected before any path comparison.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // A cache hit here returns before any primary-key lookup.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (ServiceAccount) cachedRealmObject;
        }
        AppSystemRealmProxy realmObject = null;
        boolean canUpdate;
        // Example: update true and id "a1" with no matching row gives objKey -1, so canUpdate
        // becomes false and copy inserts a new row; if a row is found, a proxy bound to it is
        // cached and update overwrites its columns.
        if (update) {
            // Look up an existing row by primary key
            Table table = realm.getTable(ServiceAccount.class);
            long pkColumnIndex = columnInfo.idColumnIndex;
            String value = object.realmGetId();
            long objKey;
            // A null id is looked up with findFirstNull, so a row with a null primary key can also
            // be matched.
            if (value == null) {
                objKey = table.findFirstNull(pkColumnIndex);
            } else {
                objKey = table.findFirstString(pkColumnIndex, value);
            }
            if (objKey == -1L) {
                canUpdate = false;
            } else {
                // The try/finally clears the context even if constructing the proxy throws, so no
                // stale row is left for the next proxy.
                try {
                    objectContext.set(realm, table.getUncheckedRow(objKey), columnInfo, false, Collections.emptyList());
                    realmObject = new AppSystemRealmProxy();
                    cache.put(object, realmObject);
                } finally {
                    objectContext.clear();
                }
                // update is true on this branch, so canUpdate is true.
                canUpdate = update;
            }
        } else {
            canUpdate = update;
        }
        return canUpdate ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    public static AppSystemRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // Column info comes from the realm schema for ServiceAccount, and default values are
        // refused, so setter calls made during this proxy's construction are ignored.
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(ServiceAccount.class), false, Collections.emptyList());
        AppSystemRealmProxy proxy = new AppSystemRealmProxy();
        // Clearing right after construction keeps the next proxy built on this context from
        // picking up this row.
        objectContext.clear();
        return proxy;
    }

    /**
     * Rebuilds every column from newObject, id included, and has the builder update an existing
     * top-level object instead of creating one as copy does; it returns the proxy copyOrUpdate
     * bound to the found row and does not touch cache.
     */
    public static ServiceAccount update(Realm realm, AppSystemColumnInfo columnInfo, ServiceAccount realmObject, ServiceAccount newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        Table table = realm.getTable(ServiceAccount.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addString(columnInfo.idColumnIndex, newObject.realmGetId());
        builder.addString(columnInfo.nameColumnIndex, newObject.realmGetName());
        builder.addString(columnInfo.imageColumnIndex, newObject.realmGetImage());
        builder.addString(columnInfo.descColumnIndex, newObject.realmGetDesc());
        builder.addString(columnInfo.colorColumnIndex, newObject.realmGetColor());
        builder.S0(columnInfo.currentColumnIndex, newObject.realmGetCurrent());
        builder.updateExistingTopLevelObject();
        return realmObject;
    }

    @Override
    public boolean equals(Object o) {
        // Proxies are equal only when they share realm path, frozen state, realm version, table
        // name and object key, so the same row seen at two versions compares unequal.
        if (this == o) {
            return true;
        }
        // The exact class check means a subclass, or a model object holding the same data, never
        // equals a proxy.
        if (o == null || AppSystemRealmProxy.class != o.getClass()) {
            return false;
        }
        AppSystemRealmProxy other = (AppSystemRealmProxy) o;
        BaseRealm realm = proxyState.getRealm$realm();
        BaseRealm otherRealm = other.proxyState.getRealm$realm();
        String path = realm.getPath();
        String otherPath = otherRealm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) {
            return false;
        }
        if (realm.isFrozen() != otherRealm.isFrozen()) {
            return false;
        }
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }
        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = other.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) {
            return false;
        }
        return proxyState.getRow$realm().getObjectKey() == other.proxyState.getRow$realm().getObjectKey();
    }

    @Override
    public int hashCode() {
        // Uses path, table name and object key but not frozen state or version, which still keeps
        // equal objects hashing alike. Example: null path, null table name and key 5 give
        // (527*31)*31 + 5 = 506452.
        String path = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long objKey = proxyState.getRow$realm().getObjectKey();
        return ((527 + (path != null ? path.hashCode() : 0)) * 31 + (tableName != null ? tableName.hashCode() : 0)) * 31
                + (int) (objKey >>> 32 ^ objKey);
    }

    @Override
    public String toString() {
        // An invalid object prints a fixed marker, so no column read is attempted on it.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Null String columns print as the text null; each getter is called twice when its value
        // is non-null.
        return new StringBuilder("AppSystem = proxy[").append("{id:").append(realmGetId() != null ? realmGetId() : "null").append("}")
                .append(",").append("{name:").append(realmGetName() != null ? realmGetName() : "null").append("}").append(",")
                .append("{image:").append(realmGetImage() != null ? realmGetImage() : "null").append("}").append(",").append("{desc:")
                .append(realmGetDesc() != null ? realmGetDesc() : "null").append("}").append(",").append("{color:")
                .append(realmGetColor() != null ? realmGetColor() : "null").append("}").append(",").append("{current:").append(realmGetCurrent())
                .append("}").append("]").toString();
    }

    /**
     * Maps each AppSystem property name to its column index in the live schema; these indices are
     * what every accessor and builder call passes to the row or table.
     */
    public static final class AppSystemColumnInfo extends ColumnInfo {
        public long idColumnIndex;
        public long nameColumnIndex;
        public long imageColumnIndex;
        public long descColumnIndex;
        public long colorColumnIndex;
        public long currentColumnIndex;

        public AppSystemColumnInfo(OsSchemaInfo schemaInfo) {
            // 6 sizes the info for the six columns registered below.
            super(6);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("AppSystem");
            this.idColumnIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.nameColumnIndex = addColumnDetails("name", "name", objectSchemaInfo);
            this.imageColumnIndex = addColumnDetails("image", "image", objectSchemaInfo);
            this.descColumnIndex = addColumnDetails("desc", "desc", objectSchemaInfo);
            this.colorColumnIndex = addColumnDetails("color", "color", objectSchemaInfo);
            this.currentColumnIndex = addColumnDetails("current", "current", objectSchemaInfo);
        }

        @Override
        public final void copy(ColumnInfo src, ColumnInfo dst) {
            final AppSystemColumnInfo srcInfo = (AppSystemColumnInfo) src;
            final AppSystemColumnInfo dstInfo = (AppSystemColumnInfo) dst;
            dstInfo.idColumnIndex = srcInfo.idColumnIndex;
            dstInfo.nameColumnIndex = srcInfo.nameColumnIndex;
            dstInfo.imageColumnIndex = srcInfo.imageColumnIndex;
            dstInfo.descColumnIndex = srcInfo.descColumnIndex;
            dstInfo.colorColumnIndex = srcInfo.colorColumnIndex;
            dstInfo.currentColumnIndex = srcInfo.currentColumnIndex;
        }
    }

}
