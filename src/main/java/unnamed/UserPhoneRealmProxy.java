/*
 * Binds the ChatItemModel model to rows of the UserPhone table, with number as the primary key and
 * a nullable integer planId. Accessors check the realm, then read and write the row through
 * UserPhoneColumnInfo indices. newProxyInstance and copyOrUpdate fill the shared object context,
 * construct the proxy while it is set, since that is what realm$injectObjectContext reads, then
 * clear it. copyOrUpdate returns live same-path proxies as they are. Otherwise it looks up number
 * and either overwrites the found row with update or inserts one with copy.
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

public class UserPhoneRealmProxy extends ChatItemModel implements RealmObjectProxy, UserPhoneRealmProxyInterface {

    /**
     * Built once at class load and shared through getExpectedObjectSchemaInfo.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();
    public UserPhoneColumnInfo columnInfo;
    /**
     * Must be set by realm$injectObjectContext before the constructor body or any accessor runs,
     * since each of them dereferences it.
     */
    public ProxyState<ChatItemModel> proxyState;

    /**
     * Ending construction here turns realmSetType from the raw table write into a checked row
     * write, and makes realmSetNumber throw.
     */
    public UserPhoneRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Injection happens once; later calls leave the bound row unchanged.
        if (proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        columnInfo = (UserPhoneColumnInfo) context.getColumnInfo();
        proxyState = new ProxyState<ChatItemModel>(this);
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
    public String realmGetNumber() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.numberColumnIndex);
    }

    @Override
    public void realmSetNumber(String value) {
        // During construction a new number is dropped without error, since copy and update put it
        // in through the builder; after that any call throws.
        if (!proxyState.isUnderConstruction()) {
            // Primary Key
            proxyState.getRealm$realm().checkIfValid();
            throw new RealmException("Primary key field 'number' cannot be changed after object was created.");
        }
    }

    @Override
    public String realmGetType() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.typeColumnIndex);
    }

    @Override
    public void realmSetType(String value) {
        // Without acceptDefaultValue the construction-time value is ignored; proxies made by
        // newProxyInstance and copyOrUpdate always pass false here.
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Write straight into the row's table
            Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.typeColumnIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.typeColumnIndex, row.getObjectKey(), value, true);
            }

            return;
        }

        // Once constructed, the realm is checked first; null goes to setNull so setString always
        // gets a non-null value.
        proxyState.getRealm$realm().checkIfValid();

        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.typeColumnIndex);
            return;
        }

        proxyState.getRow$realm().setString(columnInfo.typeColumnIndex, value);
    }

    @Override
    public Integer realmGetPlanId() {
        proxyState.getRealm$realm().checkIfValid();
        // A null cell returns null before getLong is reached.
        if (proxyState.getRow$realm().isNull(columnInfo.planIdColumnIndex)) {
            return null;
        }
        // The stored long is narrowed to int: 42 stays 42, but 4294967297 becomes 1 because only
        // the low 32 bits are kept.
        return (int) proxyState.getRow$realm().getLong(columnInfo.planIdColumnIndex);
    }

    public static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The 3 matches the three properties added below and super(3) in UserPhoneColumnInfo.
        final OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "UserPhone", false, 3, 0);
        // number alone has the first flag set, and it is the column copyOrUpdate searches as the
        // primary key.
        builder.addPersistedProperty("", "number", RealmFieldType.STRING, true, false, false);
        builder.addPersistedProperty("", "type", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "planId", RealmFieldType.INTEGER, false, false, false);
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    public static UserPhoneColumnInfo createColumnInfo(OsSchemaInfo osSchemaInfo) {
        return new UserPhoneColumnInfo(osSchemaInfo);
    }

    public static ChatItemModel copy(Realm realm, UserPhoneColumnInfo columnInfo, ChatItemModel newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A source object already in the cache returns its proxy rather than inserting a second
        // row.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (ChatItemModel) cachedRealmObject;
        }
        Table table = realm.getTable(ChatItemModel.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addString(columnInfo.numberColumnIndex, newObject.realmGetNumber());
        builder.addString(columnInfo.typeColumnIndex, newObject.realmGetType());
        builder.X0(columnInfo.planIdColumnIndex, newObject.realmGetPlanId());
        // The row is created from all three builder values first, then wrapped and cached under
        // the source object.
        UserPhoneRealmProxy proxy = newProxyInstance(realm, builder.createNewObject());
        cache.put(newObject, proxy);
        return proxy;
    }

    public static ChatItemModel copyOrUpdate(Realm realm, UserPhoneColumnInfo columnInfo, ChatItemModel object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Live proxies on another thread throw; a live proxy whose realm has the same path is
        // returned unchanged. Frozen objects and plain objects that are not proxies go on to be
        // copied.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (ChatItemModel) cachedRealmObject;
        }
        UserPhoneRealmProxy realmObject = null;
        boolean canUpdate;
        // Example: number "+1" with no row gives objKey -1, so copy inserts it; a found row gets a
        // proxy bound to it, which is cached and passed to update.
        if (update) {
            // Look up an existing row by primary key
            Table table = realm.getTable(ChatItemModel.class);
            long pkColumnIndex = columnInfo.numberColumnIndex;
            String value = object.realmGetNumber();
            long objKey;
            // A null number is matched against a row with a null key through findFirstNull.
            if (value == null) {
                objKey = table.findFirstNull(pkColumnIndex);
            } else {
                objKey = table.findFirstString(pkColumnIndex, value);
            }
            if (objKey == -1L) {
                canUpdate = false;
            } else {
                // finally clears the context even if the proxy constructor throws.
                try {
                    objectContext.set(realm, table.getUncheckedRow(objKey), columnInfo, false, Collections.emptyList());
                    realmObject = new UserPhoneRealmProxy();
                    cache.put(object, realmObject);
                } finally {
                    objectContext.clear();
                }
                canUpdate = update;
            }
        } else {
            canUpdate = update;
        }
        return canUpdate ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    public static UserPhoneRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // Column info is read from the realm schema rather than passed in, and default values are
        // refused.
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(ChatItemModel.class), false, Collections.emptyList());
        UserPhoneRealmProxy proxy = new UserPhoneRealmProxy();
        objectContext.clear();
        return proxy;
    }

    /**
     * Writes all three columns of newObject, number included, through a builder that updates the
     * existing object, and returns the proxy copyOrUpdate bound to that row; cache is not touched.
     */
    public static ChatItemModel update(Realm realm, UserPhoneColumnInfo columnInfo, ChatItemModel realmObject, ChatItemModel newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        Table table = realm.getTable(ChatItemModel.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addString(columnInfo.numberColumnIndex, newObject.realmGetNumber());
        builder.addString(columnInfo.typeColumnIndex, newObject.realmGetType());
        builder.X0(columnInfo.planIdColumnIndex, newObject.realmGetPlanId());
        builder.updateExistingTopLevelObject();
        return realmObject;
    }

    @Override
    public boolean equals(Object o) {
        // Equality needs the same path, frozen state, realm version, table name and object key, so
        // the same row seen at two versions is unequal.
        if (this == o) {
            return true;
        }
        if (o == null || UserPhoneRealmProxy.class != o.getClass()) {
            return false;
        }
        UserPhoneRealmProxy other = (UserPhoneRealmProxy) o;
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
        // Hashes path, table name and the object key folded to 32 bits; frozen state and version
        // are left out, which still keeps equal objects hashing alike.
        String path = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long objKey = proxyState.getRow$realm().getObjectKey();
        return ((527 + (path != null ? path.hashCode() : 0)) * 31 + (tableName != null ? tableName.hashCode() : 0)) * 31
                + (int) (objKey >>> 32 ^ objKey);
    }

    @Override
    public String toString() {
        // Invalid objects print a marker without reading any column; null columns print as the
        // text null.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        return new StringBuilder("UserPhone = proxy[").append("{number:").append(realmGetNumber() != null ? realmGetNumber() : "null").append("}")
                .append(",").append("{type:").append(realmGetType() != null ? realmGetType() : "null").append("}").append(",")
                .append("{planId:").append(realmGetPlanId() != null ? (Object) realmGetPlanId() : "null").append("}").append("]").toString();
    }

    /**
     * Resolves the three UserPhone column indices by property name from the live schema.
     */
    public static final class UserPhoneColumnInfo extends ColumnInfo {
        public long numberColumnIndex;
        public long typeColumnIndex;
        public long planIdColumnIndex;

        public UserPhoneColumnInfo(OsSchemaInfo schemaInfo) {
            super(3);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("UserPhone");
            this.numberColumnIndex = addColumnDetails("number", "number", objectSchemaInfo);
            this.typeColumnIndex = addColumnDetails("type", "type", objectSchemaInfo);
            this.planIdColumnIndex = addColumnDetails("planId", "planId", objectSchemaInfo);
        }

        @Override
        public final void copy(ColumnInfo src, ColumnInfo dst) {
            final UserPhoneColumnInfo srcInfo = (UserPhoneColumnInfo) src;
            final UserPhoneColumnInfo dstInfo = (UserPhoneColumnInfo) dst;
            dstInfo.numberColumnIndex = srcInfo.numberColumnIndex;
            dstInfo.typeColumnIndex = srcInfo.typeColumnIndex;
            dstInfo.planIdColumnIndex = srcInfo.planIdColumnIndex;
        }
    }

}
