/*
 * Binds the NetworkSettings model to a Realm class named Network, so each proxy reads and writes
 * its properties on a database row. Static helpers build the class schema and resolve column
 * indexes. They copy an object in by inserting a new row or, keyed on baseURL, by rewriting the
 * existing one. A proxy can only be built while the thread-local object context holds a realm, row
 * and column info; realm$injectObjectContext copies these into proxyState and columnInfo. After
 * that, every accessor checks the realm is usable before touching the row. The two reconnect
 * properties are float lists, wrapped on first use and cached per proxy.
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
 * Managed form of NetworkSettings: every property getter and setter goes through the row held in
 * proxyState.
 */
public class NetworkRealmProxy extends NetworkSettings implements RealmObjectProxy, NetworkRealmInterface {
    /**
     * Holds the native column index of each of the twelve Network properties, so accessors address
     * columns by number rather than by name.
     */
    public static final class NetworkColumnInfo extends ColumnInfo {
        public long baseURLIndex;
        public long socketURLIndex;
        public long contentServerURLIndex;
        public long apiURLIndex;
        public long appWebsiteURLIndex;
        public long loggingURLIndex;
        public long bugReportEmailIndex;
        public long httpRequestURLIndex;
        public long supportAccountIDIndex;
        public long privacyPolicyURLIndex;
        public long inCallReconnectIndex;
        public long generalReconnectIndex;

        public NetworkColumnInfo(OsSchemaInfo schemaInfo) {
            // The capacity of twelve matches the twelve addColumnDetails calls below. A new
            // property needs a matching call here, a field above, a line in copy, and an entry in
            // createRealmObjectSchema.
            super(12);
            // Each index below is resolved by property name from this Network entry of the opened
            // schema.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("Network");
            this.baseURLIndex = this.addColumnDetails("baseURL", "baseURL", objectSchemaInfo);
            this.socketURLIndex = this.addColumnDetails("socketURL", "socketURL", objectSchemaInfo);
            this.contentServerURLIndex = this.addColumnDetails("contentServerURL", "contentServerURL", objectSchemaInfo);
            this.apiURLIndex = this.addColumnDetails("apiURL", "apiURL", objectSchemaInfo);
            this.appWebsiteURLIndex = this.addColumnDetails("appWebsiteURL", "appWebsiteURL", objectSchemaInfo);
            this.loggingURLIndex = this.addColumnDetails("loggingURL", "loggingURL", objectSchemaInfo);
            this.bugReportEmailIndex = this.addColumnDetails("bugReportEmail", "bugReportEmail", objectSchemaInfo);
            this.httpRequestURLIndex = this.addColumnDetails("httpRequestURL", "httpRequestURL", objectSchemaInfo);
            this.supportAccountIDIndex = this.addColumnDetails("supportAccountID", "supportAccountID", objectSchemaInfo);
            this.privacyPolicyURLIndex = this.addColumnDetails("privacyPolicyURL", "privacyPolicyURL", objectSchemaInfo);
            this.inCallReconnectIndex = this.addColumnDetails("inCallReconnect", "inCallReconnect", objectSchemaInfo);
            this.generalReconnectIndex = this.addColumnDetails("generalReconnect", "generalReconnect", objectSchemaInfo);
        }

        /**
         * Overwrites all twelve destination indexes with the source's. Both arguments must be
         * NetworkColumnInfo, or the casts throw ClassCastException.
         */
        @Override
        public final void copy(ColumnInfo columnInfo, ColumnInfo mutableColumnInfo) {
            NetworkColumnInfo src = (NetworkColumnInfo)columnInfo;
            NetworkColumnInfo dst = (NetworkColumnInfo)mutableColumnInfo;
            dst.baseURLIndex = src.baseURLIndex;
            dst.socketURLIndex = src.socketURLIndex;
            dst.contentServerURLIndex = src.contentServerURLIndex;
            dst.apiURLIndex = src.apiURLIndex;
            dst.appWebsiteURLIndex = src.appWebsiteURLIndex;
            dst.loggingURLIndex = src.loggingURLIndex;
            dst.bugReportEmailIndex = src.bugReportEmailIndex;
            dst.httpRequestURLIndex = src.httpRequestURLIndex;
            dst.supportAccountIDIndex = src.supportAccountIDIndex;
            dst.privacyPolicyURLIndex = src.privacyPolicyURLIndex;
            dst.inCallReconnectIndex = src.inCallReconnectIndex;
            dst.generalReconnectIndex = src.generalReconnectIndex;
        }
    }

    /**
     * Built once when the class loads, by createRealmObjectSchema, and returned as is by
     * getExpectedObjectSchemaInfo.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createRealmObjectSchema();
    /**
     * Set from the object context by realm$injectObjectContext. Every accessor reads its column
     * index from here.
     */
    public NetworkColumnInfo columnInfo;
    /**
     * Null until realm$injectObjectContext runs. It then carries this proxy's realm, row,
     * default-value flag and excluded fields.
     */
    public ProxyState<NetworkSettings> proxyState;
    /**
     * Created by the first getInCallReconnect call and reused afterwards, so repeated calls return
     * the same RealmList object.
     */
    public RealmList<Float> inCallReconnectList;
    /**
     * Same lazy cache as inCallReconnectList, for the generalReconnect column.
     */
    public RealmList<Float> generalReconnectList;

    public NetworkRealmProxy() {
        // proxyState is expected to be set through realm$injectObjectContext() before this runs
        proxyState.setConstructionFinished();
    }

    /**
     * Writes newObject as a brand-new row and returns a managed proxy for it. If newObject is
     * already in the cache, that earlier proxy is returned and no row is written.
     */
    public static NetworkSettings insert(Realm realm, NetworkColumnInfo columnInfo, NetworkSettings newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // The cache maps each source object to its proxy, so an object reached twice during one
        // copy yields one row, not two.
        RealmObjectProxy cachedObject = cache.get(newObject);
        if (cachedObject != null) {
            return (NetworkSettings)cachedObject;
        }
        Table table = realm.getTable(NetworkSettings.class);
        // All twelve values are staged in the builder and written together by createNewObject. The
        // import flags are passed to the builder as given.
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addString(columnInfo.baseURLIndex, ((NetworkRealmInterface)newObject).getBaseURL());
        builder.addString(columnInfo.socketURLIndex, ((NetworkRealmInterface)newObject).getSocketURL());
        builder.addString(columnInfo.contentServerURLIndex, ((NetworkRealmInterface)newObject).getContentServerURL());
        builder.addString(columnInfo.apiURLIndex, ((NetworkRealmInterface)newObject).getApiURL());
        builder.addString(columnInfo.appWebsiteURLIndex, ((NetworkRealmInterface)newObject).getAppWebsiteURL());
        builder.addString(columnInfo.loggingURLIndex, ((NetworkRealmInterface)newObject).getLoggingURL());
        builder.addString(columnInfo.bugReportEmailIndex, ((NetworkRealmInterface)newObject).getBugReportEmail());
        builder.addString(columnInfo.httpRequestURLIndex, ((NetworkRealmInterface)newObject).getHttpRequestURL());
        builder.addString(columnInfo.supportAccountIDIndex, ((NetworkRealmInterface)newObject).getSupportAccountID());
        builder.addString(columnInfo.privacyPolicyURLIndex, ((NetworkRealmInterface)newObject).getPrivacyPolicyURL());
        builder.W0(columnInfo.inCallReconnectIndex, ((NetworkRealmInterface)newObject).getInCallReconnect());
        builder.W0(columnInfo.generalReconnectIndex, ((NetworkRealmInterface)newObject).getGeneralReconnect());
        // createNewObject returns the new row and createProxy wraps it. The proxy is cached before
        // returning, so later references to newObject in this copy resolve to it.
        NetworkRealmProxy proxy = createProxy(realm, builder.createNewObject());
        cache.put(newObject, proxy);
        return proxy;
    }

    /**
     * Copies a NetworkSettings into realm. It returns the object itself when a realm at the same
     * path already manages it, and a cached proxy when this copy has already met the object. When
     * update is true and a row with the same baseURL exists, it rewrites that row. Otherwise it
     * inserts a new row.
     */
    public static NetworkSettings copyOrUpdate(Realm realm, NetworkColumnInfo columnInfo, NetworkSettings object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Frozen proxies skip both checks and fall through to be copied like unmanaged objects.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy cachedRealmObject = (RealmObjectProxy)object;
            // A live proxy whose realm runs on another thread cannot be copied in and throws
            // IllegalArgumentException.
            if (((RealmObjectProxy)cachedRealmObject).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)cachedRealmObject).realmGet$proxyState().getRealm$realm().threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            // The same file path means the object already lives here, so nothing is copied. For
            // example, a proxy from this realm passed back in is returned unchanged.
            if (((RealmObjectProxy)cachedRealmObject).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)cachedRealmObject).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return object;
            }
        }
        // Thread-local context that hands the found row to the NetworkRealmProxy constructor
        // below.
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedObject = cache.get(object);
        if (cachedObject != null) {
            return (NetworkSettings)cachedObject;
        }
        NetworkRealmProxy realmObject = null;
        // canUpdate starts as the caller's flag and is cleared when no row matches, which switches
        // the final step from update to insert.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(NetworkSettings.class);
            // baseURL is the primary key column, so its value identifies the row to rewrite.
            long pkColumnIndex = columnInfo.baseURLIndex;
            String value = ((NetworkRealmInterface)object).getBaseURL();
            // A null key is searched with findFirstNull, since findFirstString takes a non-null
            // value. Either search returns -1 when no row matches.
            long rowIndex = value == null ? table.findFirstNull(pkColumnIndex) : table.findFirstString(pkColumnIndex, value);
            if (rowIndex != -1L) {
                // The context is set only around the constructor. The finally block clears it even
                // if construction throws, so the row cannot carry over into a later proxy built on
                // this thread.
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.emptyList());
                    realmObject = new NetworkRealmProxy();
                    // Caching before update means a second reference to the same object within
                    // this copy reuses this proxy instead of searching again.
                    cache.put(object, (RealmObjectProxy)realmObject);
                } finally {
                    objectContext.clear();
                }
            } else {
                // No row has this key, so the object is inserted; insert still receives update as
                // true.
                canUpdate = false;
            }
        }
        // Example: update true and baseURL found goes to update, which rewrites that row. Update
        // true with no match, or update false, goes to insert, which adds a row.
        return (NetworkSettings)(canUpdate ? update(realm, columnInfo, realmObject, object, cache, flags) : insert(realm, columnInfo, object, update, cache, flags));
    }

    public static NetworkColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new NetworkColumnInfo(schemaInfo);
    }

    public static OsObjectSchemaInfo createRealmObjectSchema() {
        // Declares the class Network as not embedded, with room for twelve persisted properties
        // and no computed ones. The twelve must stay in step with NetworkColumnInfo.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "Network", false, 12, 0);
        RealmFieldType fieldType = RealmFieldType.STRING;
        // baseURL is the only property passed true in the first flag position. This matches its
        // use as the lookup key in copyOrUpdate and the rejection of changes in setBaseURL.
        builder.addPersistedProperty("", "baseURL", fieldType, true, false, false);
        fieldType = RealmFieldType.STRING;
        // The other string properties have all three flags false, so they accept null, which the
        // setters rely on when they call setNull.
        builder.addPersistedProperty("", "socketURL", fieldType, false, false, false);
        fieldType = RealmFieldType.STRING;
        builder.addPersistedProperty("", "contentServerURL", fieldType, false, false, false);
        fieldType = RealmFieldType.STRING;
        builder.addPersistedProperty("", "apiURL", fieldType, false, false, false);
        fieldType = RealmFieldType.STRING;
        builder.addPersistedProperty("", "appWebsiteURL", fieldType, false, false, false);
        fieldType = RealmFieldType.STRING;
        builder.addPersistedProperty("", "loggingURL", fieldType, false, false, false);
        fieldType = RealmFieldType.STRING;
        builder.addPersistedProperty("", "bugReportEmail", fieldType, false, false, false);
        fieldType = RealmFieldType.STRING;
        builder.addPersistedProperty("", "httpRequestURL", fieldType, false, false, false);
        fieldType = RealmFieldType.STRING;
        builder.addPersistedProperty("", "supportAccountID", fieldType, false, false, false);
        fieldType = RealmFieldType.STRING;
        builder.addPersistedProperty("", "privacyPolicyURL", fieldType, false, false, false);
        fieldType = RealmFieldType.FLOAT_LIST;
        // Both reconnect properties are float lists and are added through d rather than
        // addPersistedProperty.
        builder.d("", "inCallReconnect", fieldType, false);
        fieldType = RealmFieldType.FLOAT_LIST;
        builder.d("", "generalReconnect", fieldType, false);
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds a proxy for an existing row, using column info taken from the realm's own schema. The
     * context has to be set before the constructor runs, because realm$injectObjectContext reads
     * it.
     */
    public static NetworkRealmProxy createProxy(BaseRealm realm, Row row) {
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(NetworkSettings.class), false, Collections.emptyList());
        NetworkRealmProxy proxy = new NetworkRealmProxy();
        // Clearing stops the thread-local context from carrying this row into the next proxy built
        // on the thread.
        objectContext.clear();
        return proxy;
    }

    /**
     * Rewrites every column of the existing row from newObject, including the baseURL it was found
     * by. It returns realmObject itself, because that proxy already points at the row.
     */
    public static NetworkSettings update(Realm realm, NetworkColumnInfo columnInfo, NetworkSettings realmObject, NetworkSettings newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        Table table = realm.getTable(NetworkSettings.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addString(columnInfo.baseURLIndex, ((NetworkRealmInterface)newObject).getBaseURL());
        builder.addString(columnInfo.socketURLIndex, ((NetworkRealmInterface)newObject).getSocketURL());
        builder.addString(columnInfo.contentServerURLIndex, ((NetworkRealmInterface)newObject).getContentServerURL());
        builder.addString(columnInfo.apiURLIndex, ((NetworkRealmInterface)newObject).getApiURL());
        builder.addString(columnInfo.appWebsiteURLIndex, ((NetworkRealmInterface)newObject).getAppWebsiteURL());
        builder.addString(columnInfo.loggingURLIndex, ((NetworkRealmInterface)newObject).getLoggingURL());
        builder.addString(columnInfo.bugReportEmailIndex, ((NetworkRealmInterface)newObject).getBugReportEmail());
        builder.addString(columnInfo.httpRequestURLIndex, ((NetworkRealmInterface)newObject).getHttpRequestURL());
        builder.addString(columnInfo.supportAccountIDIndex, ((NetworkRealmInterface)newObject).getSupportAccountID());
        builder.addString(columnInfo.privacyPolicyURLIndex, ((NetworkRealmInterface)newObject).getPrivacyPolicyURL());
        builder.W0(columnInfo.inCallReconnectIndex, ((NetworkRealmInterface)newObject).getInCallReconnect());
        builder.W0(columnInfo.generalReconnectIndex, ((NetworkRealmInterface)newObject).getGeneralReconnect());
        // Applies the staged values to the existing row with the same primary key instead of
        // creating a new row.
        builder.updateExistingTopLevelObject();
        return realmObject;
    }

    /**
     * Runs at most once per proxy, because the null check skips it once proxyState exists. It
     * copies the context's realm, row, column info and flags, so it only has data while
     * createProxy or copyOrUpdate holds the context set.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState == null) {
            BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
            this.columnInfo = (NetworkColumnInfo)context.getColumnInfo();
            this.proxyState = new ProxyState<>(this);
            this.proxyState.setRealm$realm(context.getRealm());
            this.proxyState.setRow$realm(context.getRow());
            this.proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
            this.proxyState.setExcludeFields$realm(context.getExcludeFields());
        }

    }

    /**
     * Every getter calls checkIfValid first, so a read after the realm is closed, or from another
     * thread, fails before the row is touched.
     */
    @Override
    public String getBaseURL() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.baseURLIndex);
    }

    @Override
    public void setBaseURL(String value) {
        // During construction the call is ignored, so assigning the key at creation does not trip
        // the check. Afterwards any call throws RealmException, even one with the current value,
        // because the key is fixed once the row exists.
        if (!this.proxyState.isUnderConstruction()) {
            this.proxyState.getRealm$realm().checkIfValid();
            throw new RealmException("Primary key field 'baseURL' cannot be changed after object was created.");
        }
    }

    @Override
    public String getSocketURL() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.socketURLIndex);
    }

    @Override
    public void setSocketURL(String str) {
        // During construction a value is written only when the context allows default values.
        // Otherwise the assignment is dropped and the row keeps what the builder wrote.
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            // This write goes through the table by object key, with the trailing true marking it
            // as a default value.
            Row row = this.proxyState.getRow$realm();
            if (str == null) {
                row.getTable().setNull(this.columnInfo.socketURLIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(this.columnInfo.socketURLIndex, row.getObjectKey(), str, true);
            }
        } else {
            // Outside construction the value goes straight to the row after the validity check.
            // Null is written with setNull, since the column is nullable.
            this.proxyState.getRealm$realm().checkIfValid();
            if (str == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.socketURLIndex);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.socketURLIndex, str);
            }
        }
    }

    @Override
    public String getContentServerURL() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.contentServerURLIndex);
    }

    @Override
    public void setContentServerURL(String str) {
        // Same two-phase write as setSocketURL: a default-only table write during construction,
        // then direct row writes. It targets contentServerURLIndex.
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            if (str == null) {
                row.getTable().setNull(this.columnInfo.contentServerURLIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(this.columnInfo.contentServerURLIndex, row.getObjectKey(), str, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (str == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.contentServerURLIndex);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.contentServerURLIndex, str);
            }
        }
    }

    @Override
    public String getApiURL() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.apiURLIndex);
    }

    @Override
    public void setApiURL(String str) {
        // Same construction-time and live branches as setSocketURL, against apiURLIndex. Null
        // clears the column.
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            if (str == null) {
                row.getTable().setNull(this.columnInfo.apiURLIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(this.columnInfo.apiURLIndex, row.getObjectKey(), str, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (str == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.apiURLIndex);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.apiURLIndex, str);
            }
        }
    }

    @Override
    public String getAppWebsiteURL() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.appWebsiteURLIndex);
    }

    @Override
    public void setAppWebsiteURL(String str) {
        // Same pattern as setSocketURL for appWebsiteURLIndex: dropped during construction unless
        // defaults are accepted.
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            if (str == null) {
                row.getTable().setNull(this.columnInfo.appWebsiteURLIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(this.columnInfo.appWebsiteURLIndex, row.getObjectKey(), str, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (str == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.appWebsiteURLIndex);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.appWebsiteURLIndex, str);
            }
        }
    }

    @Override
    public String getLoggingURL() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.loggingURLIndex);
    }

    @Override
    public void setLoggingURL(String str) {
        // Same pattern as setSocketURL, writing loggingURLIndex.
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            if (str == null) {
                row.getTable().setNull(this.columnInfo.loggingURLIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(this.columnInfo.loggingURLIndex, row.getObjectKey(), str, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (str == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.loggingURLIndex);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.loggingURLIndex, str);
            }
        }
    }

    @Override
    public String getBugReportEmail() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.bugReportEmailIndex);
    }

    @Override
    public void setBugReportEmail(String str) {
        // Same pattern as setSocketURL, writing bugReportEmailIndex.
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            if (str == null) {
                row.getTable().setNull(this.columnInfo.bugReportEmailIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(this.columnInfo.bugReportEmailIndex, row.getObjectKey(), str, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (str == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.bugReportEmailIndex);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.bugReportEmailIndex, str);
            }
        }
    }

    @Override
    public String getHttpRequestURL() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.httpRequestURLIndex);
    }

    @Override
    public void setHttpRequestURL(String str) {
        // Same pattern as setSocketURL, writing httpRequestURLIndex.
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            if (str == null) {
                row.getTable().setNull(this.columnInfo.httpRequestURLIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(this.columnInfo.httpRequestURLIndex, row.getObjectKey(), str, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (str == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.httpRequestURLIndex);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.httpRequestURLIndex, str);
            }
        }
    }

    @Override
    public String getSupportAccountID() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.supportAccountIDIndex);
    }

    @Override
    public void setSupportAccountID(String str) {
        // Same pattern as setSocketURL, writing supportAccountIDIndex.
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            if (str == null) {
                row.getTable().setNull(this.columnInfo.supportAccountIDIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(this.columnInfo.supportAccountIDIndex, row.getObjectKey(), str, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (str == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.supportAccountIDIndex);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.supportAccountIDIndex, str);
            }
        }
    }

    @Override
    public String getPrivacyPolicyURL() {
        this.proxyState.getRealm$realm().checkIfValid();
        return this.proxyState.getRow$realm().getString(this.columnInfo.privacyPolicyURLIndex);
    }

    @Override
    public void setPrivacyPolicyURL(String str) {
        // Same pattern as setSocketURL, writing privacyPolicyURLIndex.
        if (this.proxyState.isUnderConstruction()) {
            if (!this.proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            Row row = this.proxyState.getRow$realm();
            if (str == null) {
                row.getTable().setNull(this.columnInfo.privacyPolicyURLIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(this.columnInfo.privacyPolicyURLIndex, row.getObjectKey(), str, true);
            }
        } else {
            this.proxyState.getRealm$realm().checkIfValid();
            if (str == null) {
                this.proxyState.getRow$realm().setNull(this.columnInfo.privacyPolicyURLIndex);
            } else {
                this.proxyState.getRow$realm().setString(this.columnInfo.privacyPolicyURLIndex, str);
            }
        }
    }

    /**
     * Returns a RealmList backed by the row's native float list. The wrapper is built on the first
     * call and every later call returns that same object, so edits through it go to the database.
     */
    @Override
    public RealmList<Float> getInCallReconnect() {
        this.proxyState.getRealm$realm().checkIfValid();
        if (this.inCallReconnectList != null) {
            return this.inCallReconnectList;
        } else {
            // getValueList returns the native list for this FLOAT_LIST column. RealmList binds it
            // to this proxy's realm.
            OsList osList = this.proxyState.getRow$realm().getValueList(this.columnInfo.inCallReconnectIndex, RealmFieldType.FLOAT_LIST);
            this.inCallReconnectList = new RealmList<>(Float.class, osList, this.proxyState.getRealm$realm());
            return this.inCallReconnectList;
        }
    }

    @Override
    public RealmList<Float> getGeneralReconnect() {
        // Same validity check and lazy caching as getInCallReconnect, using generalReconnectList.
        this.proxyState.getRealm$realm().checkIfValid();
        if (this.generalReconnectList != null) {
            return this.generalReconnectList;
        } else {
            OsList osList = this.proxyState.getRow$realm().getValueList(this.columnInfo.generalReconnectIndex, RealmFieldType.FLOAT_LIST);
            this.generalReconnectList = new RealmList<>(Float.class, osList, this.proxyState.getRealm$realm());
            return this.generalReconnectList;
        }
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return this.proxyState;
    }

    /**
     * Two proxies are equal only when they point at the same row of the same table in the same
     * realm file, with the same frozen state and version.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (NetworkRealmProxy.class != o.getClass()) {
            return false;
        } else {
            NetworkRealmProxy aNetwork = (NetworkRealmProxy)o;
            BaseRealm thisRealm = this.proxyState.getRealm$realm();
            BaseRealm otherRealm = aNetwork.proxyState.getRealm$realm();
            String a_path = thisRealm.getPath();
            String b_path = otherRealm.getPath();
            // Null-safe path comparison: two null paths count as equal, one null path does not.
            if (a_path != null) {
                if (!a_path.equals(b_path)) {
                    return false;
                }
            } else if (b_path != null) {
                return false;
            }

            // A frozen and a live view of the same row differ, as do two views at different
            // versions.
            if (thisRealm.isFrozen() != otherRealm.isFrozen()) {
                return false;
            } else if (!thisRealm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
                return false;
            } else {
                String a_tableName = this.proxyState.getRow$realm().getTable().getName();
                String b_tableName = aNetwork.proxyState.getRow$realm().getTable().getName();
                if (a_tableName != null) {
                    if (!a_tableName.equals(b_tableName)) {
                        return false;
                    }
                } else if (b_tableName != null) {
                    return false;
                }

                // Object keys are compared as primitives, so the same key in the same table means
                // the same row.
                return this.proxyState.getRow$realm().getObjectKey() == aNetwork.proxyState.getRow$realm().getObjectKey();
            }
        }
    }

    /**
     * Combines the path, table name and object key that equals also checks, so equal proxies
     * always hash alike. Frozen state and version are left out.
     */
    @Override
    public int hashCode() {
        String realmName = this.proxyState.getRealm$realm().getPath();
        String tableName = this.proxyState.getRow$realm().getTable().getName();
        long rowIndex = this.proxyState.getRow$realm().getObjectKey();
        int result = 17;
        result = 31 * result + (realmName != null ? realmName.hashCode() : 0);
        result = 31 * result + (tableName != null ? tableName.hashCode() : 0);
        // Folds the 64-bit key into an int. For example, key 5 gives 5, while key 0x100000001
        // gives 0x100000000, which casts to 0.
        result = 31 * result + (int)(rowIndex ^ rowIndex >>> 32);
        return result;
    }

    /**
     * Lists every string property, writing null for null values, and shows each float list only by
     * its size, for example RealmList<Float>[3].
     */
    @Override
    public String toString() {
        // An invalid proxy, one whose row is deleted or whose realm is closed, returns fixed text
        // instead of reading its row.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        } else {
            StringBuilder stringBuilder = new StringBuilder("Network = proxy[");
            stringBuilder.append("{baseURL:");
            // Each getter runs twice, once for the null test and once for the value, so
            // checkIfValid and the row read repeat.
            stringBuilder.append(this.getBaseURL() != null ? this.getBaseURL() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{socketURL:");
            stringBuilder.append(this.getSocketURL() != null ? this.getSocketURL() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{contentServerURL:");
            stringBuilder.append(this.getContentServerURL() != null ? this.getContentServerURL() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{apiURL:");
            stringBuilder.append(this.getApiURL() != null ? this.getApiURL() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{appWebsiteURL:");
            stringBuilder.append(this.getAppWebsiteURL() != null ? this.getAppWebsiteURL() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{loggingURL:");
            stringBuilder.append(this.getLoggingURL() != null ? this.getLoggingURL() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{bugReportEmail:");
            stringBuilder.append(this.getBugReportEmail() != null ? this.getBugReportEmail() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{httpRequestURL:");
            stringBuilder.append(this.getHttpRequestURL() != null ? this.getHttpRequestURL() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{supportAccountID:");
            stringBuilder.append(this.getSupportAccountID() != null ? this.getSupportAccountID() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{privacyPolicyURL:");
            stringBuilder.append(this.getPrivacyPolicyURL() != null ? this.getPrivacyPolicyURL() : "null");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{inCallReconnect:");
            // Only the size is read, which still builds and caches the list wrapper on first use.
            stringBuilder.append("RealmList<Float>[").append(this.getInCallReconnect().size()).append("]");
            stringBuilder.append("}");
            stringBuilder.append(",");
            stringBuilder.append("{generalReconnect:");
            stringBuilder.append("RealmList<Float>[").append(this.getGeneralReconnect().size()).append("]");
            stringBuilder.append("}");
            stringBuilder.append("]");
            return stringBuilder.toString();
        }
    }
}
