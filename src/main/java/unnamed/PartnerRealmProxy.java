/*
 * Backs the Partner model with one table row of three string columns, url, method and note, using
 * the same scheme as the Link proxy. PartnerColumnInfo resolves column keys by name, and a
 * per-thread object context set by createFromRow or copyOrUpdate feeds realm$injectObjectContext
 * during construction. copyOrUpdate either overwrites the row whose url matches or inserts a new
 * one through insert, while a cache keeps one proxy per source object. Here url is the primary
 * key, so row lookup during copying depends on it.
 */
package unnamed;

import io.realm.ImportFlag;
import io.realm.RealmFieldType;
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

public class PartnerRealmProxy extends Partner
    implements RealmObjectProxy, PartnerRealmProxyInterface {

    /**
     * Holds the column keys for the three Partner properties, resolved once so getters never look
     * columns up by name.
     */
    public static final class PartnerColumnInfo extends ColumnInfo {
        public long urlIndex;
        public long methodIndex;
        public long noteIndex;

        /**
         * The 3 passed to super matches the three addColumnDetails calls, each resolving its key
         * from the "Partner" object schema by property name.
         */
        public PartnerColumnInfo(OsSchemaInfo schemaInfo) {
            super(3);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("Partner");
            this.urlIndex = this.addColumnDetails("url", "url", objectSchemaInfo);
            this.methodIndex = this.addColumnDetails("method", "method", objectSchemaInfo);
            this.noteIndex = this.addColumnDetails("note", "note", objectSchemaInfo);
        }

        /**
         * Copies each key from src to dst; both must be PartnerColumnInfo or the casts throw, and
         * a field left out would keep its old key in dst.
         */
        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final PartnerColumnInfo src = (PartnerColumnInfo) rawSrc;
            final PartnerColumnInfo dst = (PartnerColumnInfo) rawDst;
            dst.urlIndex = src.urlIndex;
            dst.methodIndex = src.methodIndex;
            dst.noteIndex = src.noteIndex;
        }
    }

    public PartnerColumnInfo columnInfo;
    /**
     * Null until realm$injectObjectContext assigns it from the thread's object context.
     */
    public ProxyState<Partner> proxyState;

    /**
     * proxyState must already be assigned when this body runs, otherwise it throws
     * NullPointerException.
     */
    public PartnerRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Copies the per-thread object context into a fresh ProxyState once; later calls return early
     * and keep the first binding, so the context must match this row when it first runs.
     */
    @Override
    public void realm$injectObjectContext() {
        if (proxyState != null) {
            return;
        }

        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        columnInfo = (PartnerColumnInfo) context.getColumnInfo();
        proxyState = new ProxyState<>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Checks the realm before reading, so a closed realm or access from another thread fails
     * first; note is nullable, so null can come back.
     */
    @SuppressWarnings("cast")
    @Override
    public String getNote() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.noteIndex);
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Declares three nullable string properties, the same names and order as PartnerColumnInfo;
     * only url is flagged as primary key, which is why copyOrUpdate searches by url.
     */
    public static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "Partner", false, 3, 0);
        builder.addPersistedProperty("", "url", RealmFieldType.STRING, true, false, false);
        builder.addPersistedProperty("", "method", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "note", RealmFieldType.STRING, false, false, false);
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds a fresh PartnerColumnInfo from the given schema on every call.
     */
    public static PartnerColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new PartnerColumnInfo(schemaInfo);
    }

    @SuppressWarnings("cast")
    @Override
    public String getUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.urlIndex);
    }

    /**
     * Binds a proxy to an existing row by setting the thread context with this class's column info
     * and default values off, constructing, and then clearing the context.
     */
    public static PartnerRealmProxy createFromRow(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        context.set(realm, row, realm.getSchema().getColumnInfo(Partner.class), false, Collections.<String> emptyList());
        PartnerRealmProxy realmObject = new PartnerRealmProxy();
        context.clear();
        return realmObject;
    }

    /**
     * Rewrites url, method and note on the existing row; url already equals the row's key because
     * copyOrUpdate found the row by it. Returns the proxy passed in, which copyOrUpdate already
     * cached.
     */
    public static Partner update(Realm realm, PartnerColumnInfo columnInfo, Partner realmObject, Partner newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        OsObjectBuilder builder = new OsObjectBuilder(realm.getTable(Partner.class), flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.urlIndex, newObject.getUrl());
        builder.addString(columnInfo.methodIndex, newObject.getMethod());
        builder.addString(columnInfo.noteIndex, newObject.getNote());

        builder.updateExistingTopLevelObject();
        return realmObject;
    }

    /**
     * Returns a live proxy of this thread and realm path unchanged and rejects one from another
     * thread; frozen or foreign-file proxies are copied. With update true and a row holding the
     * same url, that row is wrapped, cached and overwritten; if no row has the url, or update is
     * false, insert adds one.
     */
    public static Partner copyOrUpdate(Realm realm, PartnerColumnInfo columnInfo, Partner object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext threadContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Partner) cachedRealmObject;
        }

        PartnerRealmProxy realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(Partner.class);
            long pkColumnIndex = columnInfo.urlIndex;
            long rowIndex;
            String value = object.getUrl();
            // A null url is still searched for, as a null key.
            if (value == null) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, value);
            }
            // -1 means no match; for example, url "x" absent from the table makes canUpdate false
            // and the call becomes an insert.
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                // The context is cleared in finally so it never stays set for the next proxy built
                // on this thread.
                try {
                    threadContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new PartnerRealmProxy();
                    cache.put(object, realmObject);
                } finally {
                    threadContext.clear();
                }
            }
        }

        if (canUpdate) {
            return update(realm, columnInfo, realmObject, object, cache, flags);
        } else {
            return insert(realm, columnInfo, object, update, cache, flags);
        }
    }

    /**
     * Returns the cached proxy for an object already copied; otherwise it writes the three fields
     * into a new row, binds a proxy to it and caches the mapping.
     */
    @SuppressWarnings("cast")
    public static Partner insert(Realm realm, PartnerColumnInfo columnInfo, Partner object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Partner) cachedRealmObject;
        }

        Table table = realm.getTable(Partner.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.urlIndex, object.getUrl());
        builder.addString(columnInfo.methodIndex, object.getMethod());
        builder.addString(columnInfo.noteIndex, object.getNote());

        PartnerRealmProxy realmObject = createFromRow(realm, builder.createNewObject());
        cache.put(object, realmObject);

        return realmObject;
    }

    /**
     * Equal only for the same row, judged by realm path, frozen state, realm version, table name
     * and object key; contents are never compared.
     */
    @SuppressWarnings("cast")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || PartnerRealmProxy.class != o.getClass()) return false;

        PartnerRealmProxy aPartner = (PartnerRealmProxy)o;

        BaseRealm realm = this.proxyState.getRealm$realm();
        BaseRealm otherRealm = aPartner.proxyState.getRealm$realm();
        String path = realm.getPath();
        String otherPath = otherRealm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        if (realm.isFrozen() != otherRealm.isFrozen()) return false;
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aPartner.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.getRow$realm().getObjectKey() != aPartner.proxyState.getRow$realm().getObjectKey()) return false;

        return true;
    }

    /**
     * Uses path, table name and key, a subset of what equals checks, so equal proxies hash alike;
     * for example, key 7 contributes 7 ^ 0 = 7 in the last step.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Gives "Invalid object" when the row or realm is gone, otherwise for example Partner =
     * proxy[{url:u},{method:null},{note:n}].
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Partner = proxy[");
        stringBuilder.append("{url:");
        stringBuilder.append(getUrl() != null ? getUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{method:");
        stringBuilder.append(getMethod() != null ? getMethod() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{note:");
        stringBuilder.append(getNote() != null ? getNote() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Reads the method column after the same realm check as the other getters.
     */
    @SuppressWarnings("cast")
    @Override
    public String getMethod() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.methodIndex);
    }
}
