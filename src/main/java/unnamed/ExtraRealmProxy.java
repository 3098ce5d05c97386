/*
 * Maps a stored Extra record onto Java accessors for a Realm database. The nested column-info
 * class resolves the ten column keys, the getters read the current row through proxyState, and
 * three RealmList fields memoize list views. A proxy is built only after a thread-local object
 * context has been filled with realm, row and column info, which realm$injectObjectContext copies
 * into proxyState. copyOrUpdateEmbedded either finds an existing row by topup_hostname and hands
 * it to update, or creates a new row in copyOrUpdate. Both paths share an identity cache, so
 * repeated or cyclic Partner references map to one managed object.
 */
package unnamed;

import io.realm.ImportFlag;
import io.realm.RealmFieldType;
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
 * Realm proxy for the {@link unnamed.Extra} class.
 */
public class ExtraRealmProxy extends Extra implements RealmObjectProxy, ExtraInterface {

    /**
     * Holds the column key of each Extra property, looked up once from the schema so accessors can
     * address columns by key instead of by name.
     */
    public static final class ExtraColumnInfo extends ColumnInfo {
        public long topupHostnameIndex;
        public long topupCancelledIndex;
        public long topupHostnameHttpsIndex;
        public long partnerTopupIndex;
        public long topupFailedIndex;
        public long topupSectionIndex;
        public long topupDomainIndex;
        public long topupSuccessIndex;
        public long topupListcIndex;
        public long topupListIndex;

        /**
         * Reserves room for ten columns, matching the ten properties registered below and in
         * createExpectedObjectSchemaInfo; each addColumnDetails call resolves one property by its
         * name in the Extra object schema and stores the returned key in the matching field.
         */
        public ExtraColumnInfo(OsSchemaInfo schemaInfo) {
            super(10);
            // Every key below is resolved against this one schema entry, registered under the
            // class name Extra.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("Extra");
            this.topupHostnameIndex = addColumnDetails("topup_hostname", "topup_hostname", objectSchemaInfo);
            this.topupCancelledIndex = addColumnDetails("topup_cancelled", "topup_cancelled", objectSchemaInfo);
            this.topupHostnameHttpsIndex = addColumnDetails("topup_hostname_https", "topup_hostname_https", objectSchemaInfo);
            this.partnerTopupIndex = addColumnDetails("partner_topup", "partner_topup", objectSchemaInfo);
            this.topupFailedIndex = addColumnDetails("topup_failed", "topup_failed", objectSchemaInfo);
            this.topupSectionIndex = addColumnDetails("topup_section", "topup_section", objectSchemaInfo);
            this.topupDomainIndex = addColumnDetails("topup_domain", "topup_domain", objectSchemaInfo);
            this.topupSuccessIndex = addColumnDetails("topup_success", "topup_success", objectSchemaInfo);
            this.topupListcIndex = addColumnDetails("topuplistc", "topuplistc", objectSchemaInfo);
            this.topupListIndex = addColumnDetails("topuplist", "topuplist", objectSchemaInfo);
        }

        /**
         * Overwrites every key in dst with the one from src; both arguments must really be
         * ExtraColumnInfo, otherwise the casts throw ClassCastException.
         */
        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final ExtraColumnInfo src = (ExtraColumnInfo) rawSrc;
            final ExtraColumnInfo dst = (ExtraColumnInfo) rawDst;
            dst.topupHostnameIndex = src.topupHostnameIndex;
            dst.topupCancelledIndex = src.topupCancelledIndex;
            dst.topupHostnameHttpsIndex = src.topupHostnameHttpsIndex;
            dst.partnerTopupIndex = src.partnerTopupIndex;
            dst.topupFailedIndex = src.topupFailedIndex;
            dst.topupSectionIndex = src.topupSectionIndex;
            dst.topupDomainIndex = src.topupDomainIndex;
            dst.topupSuccessIndex = src.topupSuccessIndex;
            dst.topupListcIndex = src.topupListcIndex;
            dst.topupListIndex = src.topupListIndex;
        }
    }

    /**
     * Assigned in realm$injectObjectContext from the thread-local context; every accessor reads
     * its column keys from here.
     */
    public ExtraColumnInfo columnInfo;
    /**
     * Null until realm$injectObjectContext runs; it ties this proxy to one row and one Realm
     * instance, and its null check also guards against injecting twice.
     */
    public ProxyState<Extra> proxyState;
    /**
     * Memoized list views, created on first access by the matching getter and then returned
     * unchanged, so callers share one RealmList per proxy.
     */
    public RealmList<Partner> partnerTopupRealmList;
    public RealmList<String> topuplistcRealmList;
    public RealmList<Integer> topuplistRealmList;
    /**
     * Built once when the class is initialized and handed out by getExpectedObjectSchemaInfo.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * proxyState is dereferenced right away, so realm$injectObjectContext must have filled it
     * before this body runs; newProxyFromRow and copyOrUpdateEmbedded fill the thread-local
     * context just before calling new for that reason.
     */
    public ExtraRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Returning early keeps an already bound proxy from being rebound to whatever row the
        // context holds now.
        if (proxyState != null) {
            return;
        }
        // The context is per thread and must hold the realm, row, column info, default-value flag
        // and excluded fields set by whoever is constructing this proxy.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        columnInfo = (ExtraColumnInfo) context.getColumnInfo();
        proxyState = new ProxyState<Extra>(this);
        proxyState.setRow(context.getRow());
        proxyState.setRealm(context.getRealm());
        // newProxyFromRow and copyOrUpdateEmbedded both pass false for this flag, together with an
        // empty exclude list.
        proxyState.setAcceptDefaultValue(context.getAcceptDefaultValue());
        proxyState.setExcludeFields(context.getExcludeFields());
    }

    /**
     * Each string getter follows the same pattern: check the Realm, then read the column by key
     * from the current row; a null result means the stored value is null.
     */
    @Override
    public String getTopupHostname() {
        // The validity check runs before the row is touched, so an unusable Realm fails here
        // rather than inside the row read.
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow().getString(columnInfo.topupHostnameIndex);
    }

    @Override
    public String getTopupCancelled() {
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow().getString(columnInfo.topupCancelledIndex);
    }

    @Override
    public String getTopupHostnameHttps() {
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow().getString(columnInfo.topupHostnameHttpsIndex);
    }

    @Override
    public RealmList<Partner> getPartnerTopup() {
        proxyState.getRealm().checkIfValid();
        // use the cached value if available
        if (partnerTopupRealmList != null) {
            return partnerTopupRealmList;
        } else {
            // The first call builds a live list over the row's link list for partner_topup; the
            // result is kept in partnerTopupRealmList so later calls skip this lookup.
            OsList osList = proxyState.getRow().getModelList(columnInfo.partnerTopupIndex);
            partnerTopupRealmList = new RealmList<Partner>(Partner.class, osList, proxyState.getRealm());
            return partnerTopupRealmList;
        }
    }

    @Override
    public String getTopupFailed() {
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow().getString(columnInfo.topupFailedIndex);
    }

    @Override
    public String getTopupSection() {
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow().getString(columnInfo.topupSectionIndex);
    }

    @Override
    public String getTopupDomain() {
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow().getString(columnInfo.topupDomainIndex);
    }

    @Override
    public String getTopupSuccess() {
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow().getString(columnInfo.topupSuccessIndex);
    }

    @Override
    public RealmList<String> getTopuplistc() {
        proxyState.getRealm().checkIfValid();
        // use the cached value if available
        if (topuplistcRealmList != null) {
            return topuplistcRealmList;
        } else {
            // Same memoizing scheme as getPartnerTopup, but over a primitive string value list;
            // the STRING_LIST type must match the schema entry for topuplistc.
            OsList osList = proxyState.getRow().getValueList(columnInfo.topupListcIndex, RealmFieldType.STRING_LIST);
            topuplistcRealmList = new RealmList<String>(String.class, osList, proxyState.getRealm());
            return topuplistcRealmList;
        }
    }

    @Override
    public RealmList<Integer> getTopuplist() {
        proxyState.getRealm().checkIfValid();
        // use the cached value if available
        if (topuplistRealmList != null) {
            return topuplistRealmList;
        } else {
            // Integer value list for topuplist, read with INTEGER_LIST to match its schema entry
            // and cached in topuplistRealmList.
            OsList osList = proxyState.getRow().getValueList(columnInfo.topupListIndex, RealmFieldType.INTEGER_LIST);
            topuplistRealmList = new RealmList<Integer>(Integer.class, osList, proxyState.getRealm());
            return topuplistRealmList;
        }
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Describes the schema this proxy expects: ten persisted properties and no computed ones,
     * registered in the same order the column-info constructor resolves them.
     */
    public static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The arguments name the class Extra, mark it as not embedded, and reserve ten persisted
        // and zero computed properties.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "Extra", false, 10, 0);
        // topup_hostname is the only property with the first flag set, and it is the column
        // copyOrUpdateEmbedded searches when looking for an existing row.
        builder.addPersistedProperty("", "topup_hostname", RealmFieldType.STRING,
                true, false, false);
        builder.addPersistedProperty("", "topup_cancelled", RealmFieldType.STRING,
                false, false, false);
        builder.addPersistedProperty("", "topup_hostname_https", RealmFieldType.STRING,
                false, false, false);
        builder.b("", "partner_topup", RealmFieldType.LIST, "Partner");
        builder.addPersistedProperty("", "topup_failed", RealmFieldType.STRING,
                false, false, false);
        builder.addPersistedProperty("", "topup_section", RealmFieldType.STRING,
                false, false, false);
        builder.addPersistedProperty("", "topup_domain", RealmFieldType.STRING,
                false, false, false);
        builder.addPersistedProperty("", "topup_success", RealmFieldType.STRING,
                false, false, false);
        builder.d("", "topuplistc", RealmFieldType.STRING_LIST, false);
        builder.d("", "topuplist", RealmFieldType.INTEGER_LIST, false);
        return builder.build();
    }

    /**
     * Thin factory that builds column info for this class from a given schema.
     */
    public static ExtraColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ExtraColumnInfo(schemaInfo);
    }

    /**
     * Wraps an existing row in a proxy by filling the thread-local context, constructing, then
     * clearing the context; acceptDefaultValue is false and no fields are excluded.
     */
    public static ExtraRealmProxy newProxyFromRow(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(Extra.class), false, Collections.<String> emptyList());
        ExtraRealmProxy obj = new ExtraRealmProxy();
        // Clearing afterwards keeps a later construction on this thread from picking up this row.
        objectContext.clear();
        return obj;
    }

    /**
     * Creates a new Extra row from an object unless the cache already maps it; the update flag is
     * only forwarded to nested Partner copies. Scalar fields and value lists go into the builder
     * first, then the row is created and cached, and only then is partner_topup filled in.
     */
    public static Extra copyOrUpdate(Realm realm, ExtraColumnInfo columnInfo, Extra object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A hit means this object was already copied earlier in the same operation, for example
        // through a cycle, so its managed copy is returned without creating another row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Extra) cachedRealmObject;
        }

        Table table = realm.getTable(Extra.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.topupHostnameIndex, object.getTopupHostname());
        builder.addString(columnInfo.topupCancelledIndex, object.getTopupCancelled());
        builder.addString(columnInfo.topupHostnameHttpsIndex, object.getTopupHostnameHttps());
        builder.addString(columnInfo.topupFailedIndex, object.getTopupFailed());
        builder.addString(columnInfo.topupSectionIndex, object.getTopupSection());
        builder.addString(columnInfo.topupDomainIndex, object.getTopupDomain());
        builder.addString(columnInfo.topupSuccessIndex, object.getTopupSuccess());
        builder.f1(columnInfo.topupListcIndex, object.getTopuplistc());
        builder.Z0(columnInfo.topupListIndex, object.getTopuplist());

        // Create the underlying object and cache it before setting any object/objectlist references
        // This will allow us to break any circular dependencies by using the object cache.
        Row row = builder.createNewObject();
        // The new row is bound to a proxy here so that its partner list can be read and filled
        // through that proxy below.
        ExtraRealmProxy realmObjectCopy = newProxyFromRow(realm, row);
        cache.put(object, realmObjectCopy);

        // Finally add all fields that reference other Realm Objects, either directly or through a list
        RealmList<Partner> partnerTopupList = object.getPartnerTopup();
        // A null source list leaves the new row's partner_topup list as it was created.
        if (partnerTopupList != null) {
            RealmList<Partner> partnerTopupManagedList = realmObjectCopy.getPartnerTopup();
            // Clearing first means the managed list ends up holding exactly the source items, in
            // source order.
            partnerTopupManagedList.clear();
            for (int i = 0; i < partnerTopupList.size(); i++) {
                Partner partnerTopupItem = partnerTopupList.get(i);
                // Partners already copied in this operation are reused, so a Partner listed twice,
                // or reached again through a cycle, maps to one managed object instead of two
                // rows.
                Partner cachePartner = (Partner) cache.get(partnerTopupItem);
                if (cachePartner != null) {
                    partnerTopupManagedList.add(cachePartner);
                } else {
                    // Otherwise the Partner is copied through its own proxy with the same cache
                    // and flags, so its own references are resolved the same way.
                    partnerTopupManagedList.add(PartnerRealmProxy.copyOrUpdate(realm, (PartnerRealmProxy.PartnerColumnInfo) realm.getSchema().getColumnInfo(Partner.class), partnerTopupItem, update, cache, flags));
                }
            }
        }

        // Returns the new proxy, whether the partners came from the cache or were newly copied.
        return realmObjectCopy;
    }

    /**
     * Chooses between returning the object as is, updating an existing row, or creating a new one.
     * Example: with update true and a topup_hostname already stored, that row is wrapped and
     * overwritten through update; with update false, or with no matching row, copyOrUpdate creates
     * a new row.
     */
    public static Extra copyOrUpdateEmbedded(Realm realm, ExtraColumnInfo columnInfo, Extra object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Only live, non-frozen managed proxies are checked here; unmanaged and frozen objects go
        // straight on to the cache and copy path.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm() != null) {
            BaseRealm otherBaseRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm();
            // Managed objects from a Realm on another thread are rejected with
            // IllegalArgumentException before anything is written.
            if (otherBaseRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            // An object already managed by a Realm at the same path is returned unchanged, with no
            // copy.
            if (otherBaseRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // A cache hit returns the managed object already produced in this operation.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Extra) cachedRealmObject;
        }

        ExtraRealmProxy realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(Extra.class);
            // topup_hostname serves as the lookup key; a null key is matched with findFirstNull,
            // so a row whose hostname is null can still be found and updated.
            long pkColumnIndex = columnInfo.topupHostnameIndex;
            String value = object.getTopupHostname();
            long rowIndex;
            if (value == null) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, value);
            }
            // -1 means no row holds this key, so the flow falls back to creating a new row.
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                try {
                    // The found row is wrapped by filling the thread-local context before
                    // construction, as newProxyFromRow does, and the proxy is cached before update
                    // runs.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new ExtraRealmProxy();
                    cache.put(object, realmObject);
                } finally {
                    // The finally block clears the context even if construction throws, so no
                    // stale row stays bound to this thread.
                    objectContext.clear();
                }
            }
        }

        // canUpdate stays true only when update was requested and a matching row was wrapped
        // above.
        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copyOrUpdate(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Overwrites the existing row behind realmObject with every field of newObject and returns
     * realmObject itself, not a new proxy. Partners not yet in the cache are copied with update
     * forced to true. Only reached from copyOrUpdateEmbedded after a matching row was found.
     */
    public static Extra update(Realm realm, ExtraColumnInfo columnInfo, Extra realmObject, Extra newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        Table table = realm.getTable(Extra.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.topupHostnameIndex, newObject.getTopupHostname());
        builder.addString(columnInfo.topupCancelledIndex, newObject.getTopupCancelled());
        builder.addString(columnInfo.topupHostnameHttpsIndex, newObject.getTopupHostnameHttps());

        // Add all "object reference" fields
        RealmList<Partner> partnerTopupList = newObject.getPartnerTopup();
        if (partnerTopupList != null) {
            // The replacement partner list is assembled in a new unmanaged RealmList and handed to
            // the builder as a whole.
            RealmList<Partner> partnerTopupManagedList = new RealmList<Partner>();
            for (int i = 0; i < partnerTopupList.size(); i++) {
                Partner partnerTopupItem = partnerTopupList.get(i);
                Partner cachePartner = (Partner) cache.get(partnerTopupItem);
                if (cachePartner != null) {
                    partnerTopupManagedList.add(cachePartner);
                } else {
                    partnerTopupManagedList.add(PartnerRealmProxy.copyOrUpdate(realm, (PartnerRealmProxy.PartnerColumnInfo) realm.getSchema().getColumnInfo(Partner.class), partnerTopupItem, true, cache, flags));
                }
            }
            builder.d1(columnInfo.partnerTopupIndex, partnerTopupManagedList);
        } else {
            // A null source list still hands the builder an empty list rather than skipping the
            // column.
            builder.d1(columnInfo.partnerTopupIndex, new RealmList<Partner>());
        }

        builder.addString(columnInfo.topupFailedIndex, newObject.getTopupFailed());
        builder.addString(columnInfo.topupSectionIndex, newObject.getTopupSection());
        builder.addString(columnInfo.topupDomainIndex, newObject.getTopupDomain());
        builder.addString(columnInfo.topupSuccessIndex, newObject.getTopupSuccess());
        builder.f1(columnInfo.topupListcIndex, newObject.getTopuplistc());
        builder.Z0(columnInfo.topupListIndex, newObject.getTopuplist());

        // The stored row is not changed until this call, which applies all collected values to the
        // existing object rather than creating one.
        builder.updateExistingTopLevelObject();

        return realmObject;
    }

    @Override
    public String toString() {
        // Invalid proxies, such as ones whose row was deleted or whose Realm was closed, print a
        // fixed marker instead of reading columns.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Output shape: Extra = proxy[{topup_hostname:a},{topup_cancelled:null},...]; strings
        // print as they are, nulls print as null, and each list prints only its type and size, as
        // in RealmList<Partner>[2].
        StringBuilder stringBuilder = new StringBuilder("Extra = proxy[");
        stringBuilder.append("{topup_hostname:");
        stringBuilder.append(getTopupHostname() != null ? getTopupHostname() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{topup_cancelled:");
        stringBuilder.append(getTopupCancelled() != null ? getTopupCancelled() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{topup_hostname_https:");
        stringBuilder.append(getTopupHostnameHttps() != null ? getTopupHostnameHttps() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{partner_topup:");
        stringBuilder.append("RealmList<Partner>[").append(getPartnerTopup().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{topup_failed:");
        stringBuilder.append(getTopupFailed() != null ? getTopupFailed() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{topup_section:");
        stringBuilder.append(getTopupSection() != null ? getTopupSection() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{topup_domain:");
        stringBuilder.append(getTopupDomain() != null ? getTopupDomain() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{topup_success:");
        stringBuilder.append(getTopupSuccess() != null ? getTopupSuccess() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{topuplistc:");
        stringBuilder.append("RealmList<String>[").append(getTopuplistc().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{topuplist:");
        stringBuilder.append("RealmList<Integer>[").append(getTopuplist().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Combines the Realm path, table name and object key with the usual 17 and 31 multipliers, so
     * proxies that equals treats as equal hash alike; the version checks in equals do not feed the
     * hash.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm().getPath();
        String tableName = proxyState.getRow().getTable().getName();
        long rowIndex = proxyState.getRow().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into an int: key 5 gives 5, while key 4294967297 (2^32 + 1) gives
        // (2^32 + 1) ^ 1 = 2^32, whose low 32 bits are 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only when they share Realm path, Realm version, shared version ID,
     * table name and object key; the same instance short-circuits to true.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so an unmanaged Extra never equals a proxy.
        if (o == null || ExtraRealmProxy.class != o.getClass()) return false;

        ExtraRealmProxy aExtra = (ExtraRealmProxy)o;

        BaseRealm realm = proxyState.getRealm();
        BaseRealm otherRealm = aExtra.proxyState.getRealm();
        String path = realm.getPath();
        String otherPath = otherRealm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        // The same row seen at two different versions counts as unequal.
        if (realm.getVersion() != otherRealm.getVersion()) {
            return false;
        }
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }

        // Table names are compared null-safely, like the paths above.
        String tableName = proxyState.getRow().getTable().getName();
        String otherTableName = aExtra.proxyState.getRow().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        return proxyState.getRow().getObjectKey() == aExtra.proxyState.getRow().getObjectKey();
    }
}
