/*
 * Maps a stored IceServer record onto Java getters and setters for a Realm database, using the
 * same column-info, thread-local construction, cache and copy-or-update flow as ExtraRealmProxy.
 * Scalar setters work in two modes. While the proxy is under construction they either skip the
 * write or write through the Table by object key; afterwards they check the Realm and write
 * through the row. The id column is the key copyOrUpdateEmbedded searches, and setId refuses any
 * change once construction is over. IceServer holds no references to other objects, so copies set
 * every field before the row is created.
 */
package unnamed;

import io.realm.ImportFlag;
import io.realm.RealmFieldType;
import io.realm.exceptions.RealmException;
import io.realm.internal.OsList;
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
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

/**
 * Realm proxy for the {@link unnamed.IceServer} class.
 */
public class IceServerRealmProxy extends IceServer implements RealmObjectProxy, IceServerInterface {

    /**
     * Column keys for the five IceServer properties, resolved once by name from the schema.
     */
    public static final class IceServerColumnInfo extends ColumnInfo {
        public long idIndex;
        public long usernameIndex;
        public long urlIndex;
        public long credentialIndex;
        public long tlsCertPolicyIndex;

        /**
         * A capacity of five matches the five properties registered in
         * createExpectedObjectSchemaInfo.
         */
        public IceServerColumnInfo(OsSchemaInfo schemaInfo) {
            super(5);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("IceServer");
            this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.usernameIndex = addColumnDetails("username", "username", objectSchemaInfo);
            this.urlIndex = addColumnDetails("url", "url", objectSchemaInfo);
            this.credentialIndex = addColumnDetails("credential", "credential", objectSchemaInfo);
            this.tlsCertPolicyIndex = addColumnDetails("tlsCertPolicy", "tlsCertPolicy", objectSchemaInfo);
        }

        /**
         * Copies all five keys from src to dst; both must be IceServerColumnInfo or the casts
         * throw ClassCastException.
         */
        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final IceServerColumnInfo src = (IceServerColumnInfo) rawSrc;
            final IceServerColumnInfo dst = (IceServerColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.usernameIndex = src.usernameIndex;
            dst.urlIndex = src.urlIndex;
            dst.credentialIndex = src.credentialIndex;
            dst.tlsCertPolicyIndex = src.tlsCertPolicyIndex;
        }
    }

    public IceServerColumnInfo columnInfo;
    /**
     * Set by realm$injectObjectContext; its under-construction state decides how every setter
     * behaves.
     */
    public ProxyState<IceServer> proxyState;
    /**
     * Memoized by getUrl, so repeated calls return the same RealmList.
     */
    public RealmList<String> urlRealmList;
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Needs proxyState already assigned by realm$injectObjectContext; once construction is marked
     * finished, the setters leave construction mode and setId starts throwing.
     */
    public IceServerRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // The early return keeps a bound proxy from being rebound to the current context row.
        if (proxyState != null) {
            return;
        }
        // Reads the thread-local context that newProxyFromRow or copyOrUpdateEmbedded filled just
        // before construction.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        columnInfo = (IceServerColumnInfo) context.getColumnInfo();
        proxyState = new ProxyState<IceServer>(this);
        proxyState.setRow(context.getRow());
        proxyState.setRealm(context.getRealm());
        proxyState.setAcceptDefaultValue(context.getAcceptDefaultValue());
        proxyState.setExcludeFields(context.getExcludeFields());
    }

    @Override
    public String getId() {
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow().getString(columnInfo.idIndex);
    }

    /**
     * Never changes the stored id: during construction the call is ignored, and afterwards it
     * checks the Realm and then always throws RealmException, so id stays fixed once the row
     * exists.
     */
    @Override
    public void setId(String value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key is always ignored.
            return;
        }

        proxyState.getRealm().checkIfValid();
        // Primary key fields are not allowed to be changed once set.
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    @Override
    public String getUsername() {
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow().getString(columnInfo.usernameIndex);
    }

    @Override
    public void setUsername(String value) {
        // While under construction, a value is written only if the context accepted default
        // values; it goes through the Table by object key and skips the Realm validity check used
        // afterwards.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            final Row row = proxyState.getRow();
            // null is stored as a null cell rather than an empty string, both here and in the path
            // after construction.
            if (value == null) {
                row.getTable().setNull(columnInfo.usernameIndex, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.usernameIndex, row.getObjectKey(), (String) value, true);
            return;
        }
        // After construction, writes go through the row once the Realm passes its validity check.
        proxyState.getRealm().checkIfValid();
        if (value == null) {
            proxyState.getRow().setNull(columnInfo.usernameIndex);
            return;
        }
        proxyState.getRow().setString(columnInfo.usernameIndex, value);
    }

    @Override
    public RealmList<String> getUrl() {
        proxyState.getRealm().checkIfValid();
        // use the cached value if available
        if (urlRealmList != null) {
            return urlRealmList;
        } else {
            // The first call builds a live string list over the url column and caches it in
            // urlRealmList.
            OsList osList = proxyState.getRow().getValueList(columnInfo.urlIndex, RealmFieldType.STRING_LIST);
            urlRealmList = new RealmList<String>(String.class, osList, proxyState.getRealm());
            return urlRealmList;
        }
    }

    /**
     * Unlike the scalar setters, construction mode does not return when it succeeds: if defaults
     * are accepted and url is not excluded, the call falls through to the normal path, including
     * the validity check.
     */
    @Override
    public void setUrl(RealmList<String> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue() || proxyState.getExcludeFields().contains("url")) {
                return;
            }
        }
        proxyState.getRealm().checkIfValid();
        OsList osList = proxyState.getRow().getValueList(columnInfo.urlIndex, RealmFieldType.STRING_LIST);
        osList.N();
        // A null value stops right after the call above, so no items are passed to the list.
        if (value == null) {
            return;
        }
        // Null elements and non-null strings are passed to the list through different calls, so
        // nulls inside value are handled item by item.
        for (String stringItem : value) {
            if (stringItem == null) {
                osList.j();
            } else {
                osList.n(stringItem);
            }
        }
    }

    @Override
    public String getCredential() {
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow().getString(columnInfo.credentialIndex);
    }

    /**
     * Same two-mode scheme as setUsername: skipped or written through the Table during
     * construction, written through the row afterwards; null becomes a null cell.
     */
    @Override
    public void setCredential(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            final Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.credentialIndex, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.credentialIndex, row.getObjectKey(), (String) value, true);
            return;
        }
        proxyState.getRealm().checkIfValid();
        if (value == null) {
            proxyState.getRow().setNull(columnInfo.credentialIndex);
            return;
        }
        proxyState.getRow().setString(columnInfo.credentialIndex, value);
    }

    /**
     * Nullable integer column: a null cell returns null rather than 0.
     */
    @Override
    public Integer getTlsCertPolicy() {
        proxyState.getRealm().checkIfValid();
        if (proxyState.getRow().isNull(columnInfo.tlsCertPolicyIndex)) {
            return null;
        }
        // The stored long is narrowed to int; values written by setTlsCertPolicy came from an int,
        // so they read back unchanged, for example 3 stored as 3L returns 3.
        return (int) proxyState.getRow().getLong(columnInfo.tlsCertPolicyIndex);
    }

    /**
     * Widens value.intValue() to a long for storage; a null Integer becomes a null cell, both
     * during and after construction.
     */
    @Override
    public void setTlsCertPolicy(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            final Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.tlsCertPolicyIndex, row.getObjectKey(), true);
                return;
            }
            row.getTable().setLong(columnInfo.tlsCertPolicyIndex, row.getObjectKey(), value.intValue(), true);
            return;
        }
        proxyState.getRealm().checkIfValid();
        if (value == null) {
            proxyState.getRow().setNull(columnInfo.tlsCertPolicyIndex);
            return;
        }
        proxyState.getRow().setLong(columnInfo.tlsCertPolicyIndex, value.intValue());
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Expected schema: five persisted properties and no computed ones; id is the only property
     * with the first flag set and is the column searched in copyOrUpdateEmbedded.
     */
    public static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "IceServer", false, 5, 0);
        builder.addPersistedProperty("", "id", RealmFieldType.STRING,
                true, false, false);
        builder.addPersistedProperty("", "username", RealmFieldType.STRING,
                false, false, false);
        builder.d("", "url", RealmFieldType.STRING_LIST, false);
        builder.addPersistedProperty("", "credential", RealmFieldType.STRING,
                false, false, false);
        builder.addPersistedProperty("", "tlsCertPolicy", RealmFieldType.INTEGER,
                false, false, false);
        return builder.build();
    }

    /**
     * Factory for column info built from a given schema.
     */
    public static IceServerColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new IceServerColumnInfo(schemaInfo);
    }

    /**
     * Wraps an existing row: fills the thread-local context, constructs the proxy, then clears the
     * context so later constructions on this thread do not reuse it.
     */
    public static IceServerRealmProxy newProxyFromRow(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(IceServer.class), false, Collections.<String> emptyList());
        IceServerRealmProxy obj = new IceServerRealmProxy();
        objectContext.clear();
        return obj;
    }

    /**
     * Creates a new row from object unless the cache already maps it; all five fields go into the
     * builder before the row is created, and the update flag is not used here.
     */
    public static IceServer copyOrUpdate(Realm realm, IceServerColumnInfo columnInfo, IceServer object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A hit returns the managed copy made earlier in the same operation.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (IceServer) cachedRealmObject;
        }

        // The builder collects values for a new row in the IceServer table under the given import
        // flags.
        Table table = realm.getTable(IceServer.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.idIndex, object.getId());
        builder.addString(columnInfo.usernameIndex, object.getUsername());
        builder.f1(columnInfo.urlIndex, object.getUrl());
        builder.addString(columnInfo.credentialIndex, object.getCredential());
        builder.X0(columnInfo.tlsCertPolicyIndex, object.getTlsCertPolicy());

        // Create the underlying object and cache it
        IceServerRealmProxy realmObjectCopy = newProxyFromRow(realm, builder.createNewObject());
        // Caching the copy lets later references to the same object in this operation resolve to
        // this row.
        cache.put(object, realmObjectCopy);

        return realmObjectCopy;
    }

    /**
     * Chooses between returning object unchanged, overwriting the row whose id matches, or
     * creating a new row. Example: copying an unmanaged IceServer whose id is already stored, with
     * update true, wraps that row and calls update; with update false, copyOrUpdate creates a new
     * row.
     */
    public static IceServer copyOrUpdateEmbedded(Realm realm, IceServerColumnInfo columnInfo, IceServer object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Only live, non-frozen managed proxies are examined; all other objects go on to the cache
        // check.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm() != null) {
            BaseRealm otherBaseRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm();
            // A managed object from another thread's Realm raises IllegalArgumentException.
            if (otherBaseRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            // The object is already managed by a Realm at this path, so no copy is made.
            if (otherBaseRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (IceServer) cachedRealmObject;
        }

        IceServerRealmProxy realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(IceServer.class);
            long pkColumnIndex = columnInfo.idIndex;
            String value = object.getId();
            long rowIndex;
            // A null id is matched with findFirstNull, a non-null id with findFirstString on the
            // id column.
            if (value == null) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, value);
            }
            // No matching row, so the flow falls back to creating one.
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                try {
                    // Binds the found row to a new proxy through the thread-local context and
                    // caches it before update runs.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new IceServerRealmProxy();
                    cache.put(object, realmObject);
                } finally {
                    // Cleared in finally so a failed construction leaves no row bound to the
                    // thread.
                    objectContext.clear();
                }
            }
        }

        // update runs only when a row was found and wrapped above.
        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copyOrUpdate(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Overwrites every field of the existing row behind realmObject with the values from
     * newObject, id included, and returns realmObject itself.
     */
    public static IceServer update(Realm realm, IceServerColumnInfo columnInfo, IceServer realmObject, IceServer newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        Table table = realm.getTable(IceServer.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.idIndex, newObject.getId());
        builder.addString(columnInfo.usernameIndex, newObject.getUsername());
        builder.f1(columnInfo.urlIndex, newObject.getUrl());
        builder.addString(columnInfo.credentialIndex, newObject.getCredential());
        builder.X0(columnInfo.tlsCertPolicyIndex, newObject.getTlsCertPolicy());

        // Applies the collected values to the existing object; nothing is written before this
        // call.
        builder.updateExistingTopLevelObject();

        return realmObject;
    }

    @Override
    public String toString() {
        // Invalid proxies print a fixed marker instead of reading columns.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Output shape: IceServer =
        // proxy[{id:x},{username:null},{url:RealmList<String>[2]},{credential:...},{tlsCertPolicy:3}];
        // url prints only its size.
        StringBuilder stringBuilder = new StringBuilder("IceServer = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(getId() != null ? getId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{username:");
        stringBuilder.append(getUsername() != null ? getUsername() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{url:");
        stringBuilder.append("RealmList<String>[").append(getUrl().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{credential:");
        stringBuilder.append(getCredential() != null ? getCredential() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tlsCertPolicy:");
        stringBuilder.append(getTlsCertPolicy() != null ? getTlsCertPolicy() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes the Realm path, table name and object key, the same parts equals compares, so equal
     * proxies hash alike.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm().getPath();
        String tableName = proxyState.getRow().getTable().getName();
        long rowIndex = proxyState.getRow().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into an int: key 7 gives 7, and key 2^32 gives 1 because the high
        // word 1 is XORed into a zero low word.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Equal only when path, Realm version, shared version ID, table name and object key all match;
     * the same object seen at different versions is unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact proxy class, so an unmanaged IceServer never equals a proxy.
        if (o == null || IceServerRealmProxy.class != o.getClass()) return false;

        IceServerRealmProxy aIceServer = (IceServerRealmProxy)o;

        BaseRealm realm = proxyState.getRealm();
        BaseRealm otherRealm = aIceServer.proxyState.getRealm();
        String path = realm.getPath();
        String otherPath = otherRealm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        if (realm.getVersion() != otherRealm.getVersion()) {
            return false;
        }
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }

        String tableName = proxyState.getRow().getTable().getName();
        String otherTableName = aIceServer.proxyState.getRow().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The final test is the same object key within the same table.
        return proxyState.getRow().getObjectKey() == aIceServer.proxyState.getRow().getObjectKey();
    }
}
