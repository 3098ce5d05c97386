/*
 * Maps a Realm table named RegisteredDids, with 30 nullable columns keyed by the string column
 * number, onto the RegisteredDid model and the ChatItemInfo interface. The nested column-info
 * class resolves each column's key from the live schema once, and each getter uses those keys to
 * read its column from the bound row after checking the realm. A proxy reaches its row through a
 * thread-local object context: createOnRow and copyOrUpdate fill it, realm$injectObjectContext
 * takes realm, row and column info from it, and the context is then cleared. copyOrUpdate uses the
 * primary key to choose between insert, which writes a new row, and update, which overwrites one;
 * both share a cache that maps each source object to its managed proxy. equals and hashCode
 * identify a proxy by realm path, table name and object key.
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

public class RegisteredDidsProxy extends RegisteredDid implements RealmObjectProxy, ChatItemInfo {

    /**
     * Built once when the class loads; getExpectedObjectSchemaInfo returns this same instance
     * rather than building a new one.
     */
    public static final OsObjectSchemaInfo schemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Holds one column key per persisted property, resolved from the live schema. The getters,
     * insert and update all address row cells through these keys, never by column name, so each
     * key must match the table the row belongs to.
     */
    public static final class RegisteredDidColumnInfo extends ColumnInfo {
        public long numberCol;
        public long costActivationCol;
        public long sourceIdCol;
        public long capacityCol;
        public long smartClidCol;
        public long areaNoteCol;
        public long paidUntilTsCol;
        public long useAsClidCol;
        public long isoCol;
        public long managerIdCol;
        public long customServiceIdCol;
        public long areaCodeCol;
        public long statusNameCol;
        public long documentsStatusNoteCol;
        public long apiClientIdCol;
        public long allocatedTsCol;
        public long activeCol;
        public long costMonthlyCol;
        public long tsCol;
        public long statusNoteCol;
        public long idCol;
        public long documentsStatusCol;
        public long countryCodeCol;
        public long warningModeCol;
        public long currencyShortnameCol;
        public long docSetIdCol;
        public long didIdCol;
        public long countryNoteCol;
        public long deletedTsCol;
        public long statusCol;

        public RegisteredDidColumnInfo(OsSchemaInfo schemaInfo) {
            // The capacity of 30 equals the number of columns registered below and the
            // persisted-property count declared in createExpectedObjectSchemaInfo; adding a column
            // means changing all three.
            super(30);
            // Looks up the table by the internal name RegisteredDids, which must be the same name
            // used when the expected schema is built.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("RegisteredDids");
            // The Java-side name and the internal name passed here are identical for every column,
            // so the stored names are the snake_case ones.
            this.numberCol = addColumnDetails("number", "number", objectSchemaInfo);
            this.costActivationCol = addColumnDetails("cost_activation", "cost_activation", objectSchemaInfo);
            this.sourceIdCol = addColumnDetails("source_id", "source_id", objectSchemaInfo);
            this.capacityCol = addColumnDetails("capacity", "capacity", objectSchemaInfo);
            this.smartClidCol = addColumnDetails("smart_clid", "smart_clid", objectSchemaInfo);
            this.areaNoteCol = addColumnDetails("area_note", "area_note", objectSchemaInfo);
            this.paidUntilTsCol = addColumnDetails("paid_until_ts", "paid_until_ts", objectSchemaInfo);
            this.useAsClidCol = addColumnDetails("use_as_clid", "use_as_clid", objectSchemaInfo);
            this.isoCol = addColumnDetails("iso", "iso", objectSchemaInfo);
            this.managerIdCol = addColumnDetails("manager_id", "manager_id", objectSchemaInfo);
            this.customServiceIdCol = addColumnDetails("custom_service_id", "custom_service_id", objectSchemaInfo);
            this.areaCodeCol = addColumnDetails("area_code", "area_code", objectSchemaInfo);
            this.statusNameCol = addColumnDetails("status_name", "status_name", objectSchemaInfo);
            this.documentsStatusNoteCol = addColumnDetails("documents_status_note", "documents_status_note", objectSchemaInfo);
            this.apiClientIdCol = addColumnDetails("api_client_id", "api_client_id", objectSchemaInfo);
            this.allocatedTsCol = addColumnDetails("allocated_ts", "allocated_ts", objectSchemaInfo);
            this.activeCol = addColumnDetails("active", "active", objectSchemaInfo);
            this.costMonthlyCol = addColumnDetails("cost_monthly", "cost_monthly", objectSchemaInfo);
            this.tsCol = addColumnDetails("ts", "ts", objectSchemaInfo);
            this.statusNoteCol = addColumnDetails("status_note", "status_note", objectSchemaInfo);
            this.idCol = addColumnDetails("id", "id", objectSchemaInfo);
            this.documentsStatusCol = addColumnDetails("documents_status", "documents_status", objectSchemaInfo);
            this.countryCodeCol = addColumnDetails("country_code", "country_code", objectSchemaInfo);
            this.warningModeCol = addColumnDetails("warning_mode", "warning_mode", objectSchemaInfo);
            this.currencyShortnameCol = addColumnDetails("currency_shortname", "currency_shortname", objectSchemaInfo);
            this.docSetIdCol = addColumnDetails("doc_set_id", "doc_set_id", objectSchemaInfo);
            this.didIdCol = addColumnDetails("did_id", "did_id", objectSchemaInfo);
            this.countryNoteCol = addColumnDetails("country_note", "country_note", objectSchemaInfo);
            this.deletedTsCol = addColumnDetails("deleted_ts", "deleted_ts", objectSchemaInfo);
            this.statusCol = addColumnDetails("status", "status", objectSchemaInfo);
        }

        // Copies every column key from the first column info into the second.
        @Override
        public final void copy(ColumnInfo nativeColumnInfo, ColumnInfo realmColumnInfo) {
            // Both arguments are cast to this class, so passing column info of any other model
            // fails with a ClassCastException before any key is copied.
            final RegisteredDidColumnInfo src = (RegisteredDidColumnInfo) nativeColumnInfo;
            final RegisteredDidColumnInfo dst = (RegisteredDidColumnInfo) realmColumnInfo;
            dst.numberCol = src.numberCol;
            dst.costActivationCol = src.costActivationCol;
            dst.sourceIdCol = src.sourceIdCol;
            dst.capacityCol = src.capacityCol;
            dst.smartClidCol = src.smartClidCol;
            dst.areaNoteCol = src.areaNoteCol;
            dst.paidUntilTsCol = src.paidUntilTsCol;
            dst.useAsClidCol = src.useAsClidCol;
            dst.isoCol = src.isoCol;
            dst.managerIdCol = src.managerIdCol;
            dst.customServiceIdCol = src.customServiceIdCol;
            dst.areaCodeCol = src.areaCodeCol;
            dst.statusNameCol = src.statusNameCol;
            dst.documentsStatusNoteCol = src.documentsStatusNoteCol;
            dst.apiClientIdCol = src.apiClientIdCol;
            dst.allocatedTsCol = src.allocatedTsCol;
            dst.activeCol = src.activeCol;
            dst.costMonthlyCol = src.costMonthlyCol;
            dst.tsCol = src.tsCol;
            dst.statusNoteCol = src.statusNoteCol;
            dst.idCol = src.idCol;
            dst.documentsStatusCol = src.documentsStatusCol;
            dst.countryCodeCol = src.countryCodeCol;
            dst.warningModeCol = src.warningModeCol;
            dst.currencyShortnameCol = src.currencyShortnameCol;
            dst.docSetIdCol = src.docSetIdCol;
            dst.didIdCol = src.didIdCol;
            dst.countryNoteCol = src.countryNoteCol;
            dst.deletedTsCol = src.deletedTsCol;
            dst.statusCol = src.statusCol;
        }
    }

    /**
     * Set by realm$injectObjectContext from the thread's object context; the getters dereference
     * it without a null check.
     */
    public RegisteredDidColumnInfo columnInfo;
    /**
     * Also assigned only in realm$injectObjectContext and read by every getter, equals, hashCode
     * and realmGet$proxyState.
     */
    public ProxyState<RegisteredDid> proxyState;

    public RegisteredDidsProxy() {
        proxyState.setConstructionFinished();
    }

    // Binds this proxy to the realm, row and column info of the current thread's context.
    @Override
    public void realm$injectObjectContext() {
        // An already bound proxy keeps its realm and row; a second call does nothing instead of
        // rebinding to whatever the context now holds.
        if (this.proxyState != null) {
            return;
        }
        // The context is per thread and is filled by createOnRow or copyOrUpdate just before a
        // proxy is constructed, so this reads the row meant for this object.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (RegisteredDidColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<RegisteredDid>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // Default-value acceptance and excluded fields come from the context as well; createOnRow
        // and copyOrUpdate both set them to false and an empty list.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Each getter first calls checkIfValid on the realm, which throws if the realm can no longer
     * be read from here, and then reads its column from the row by its cached key. This one
     * returns the ts column as a string, or null when the cell is null.
     */
    @Override
    public String getAlbumTitle() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.tsCol);
    }

    /**
     * Returns the paid_until_ts string column; null cells come back as null.
     */
    @Override
    public String getDescription() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.paidUntilTsCol);
    }

    /**
     * Checks isNull before getLong because the primitive read cannot express null. The long is
     * narrowed to int, so a stored 4294967297 comes back as 1. Reads the warning_mode column.
     */
    @Override
    public Integer getEventCount() {
        proxyState.getRealm$realm().checkIfValid();
        return !proxyState.getRow$realm().isNull(columnInfo.warningModeCol) ? (int) proxyState.getRow$realm().getLong(columnInfo.warningModeCol) : null;
    }

    /**
     * Returns the active boolean column, or null when the cell is null, using the same isNull
     * guard as the integer getters.
     */
    @Override
    public Boolean isHidden() {
        proxyState.getRealm$realm().checkIfValid();
        return !proxyState.getRow$realm().isNull(columnInfo.activeCol) ? proxyState.getRow$realm().getBoolean(columnInfo.activeCol) : null;
    }

    /**
     * Returns the country_note string column.
     */
    @Override
    public String getKeyName() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.countryNoteCol);
    }

    /**
     * Returns the use_as_clid boolean column, or null for a null cell.
     */
    @Override
    public Boolean isLocked() {
        proxyState.getRealm$realm().checkIfValid();
        return !proxyState.getRow$realm().isNull(columnInfo.useAsClidCol) ? proxyState.getRow$realm().getBoolean(columnInfo.useAsClidCol) : null;
    }

    /**
     * Returns the area_code string column.
     */
    @Override
    public String getPreviewText() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.areaCodeCol);
    }

    /**
     * Returns the area_note string column.
     */
    @Override
    public String getPhoneNumber() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.areaNoteCol);
    }

    /**
     * Returns the status_name string column.
     */
    @Override
    public String getPhotoUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.statusNameCol);
    }

    /**
     * Returns the smart_clid boolean column, or null for a null cell.
     */
    @Override
    public Boolean isQueued() {
        proxyState.getRealm$realm().checkIfValid();
        return !proxyState.getRow$realm().isNull(columnInfo.smartClidCol) ? proxyState.getRow$realm().getBoolean(columnInfo.smartClidCol) : null;
    }

    /**
     * Returns the source_id integer column narrowed to int, or null for a null cell.
     */
    @Override
    public Integer getRowCount() {
        proxyState.getRealm$realm().checkIfValid();
        return !proxyState.getRow$realm().isNull(columnInfo.sourceIdCol) ? (int) proxyState.getRow$realm().getLong(columnInfo.sourceIdCol) : null;
    }

    /**
     * Returns the api_client_id string column.
     */
    @Override
    public String getSubtitle() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.apiClientIdCol);
    }

    /**
     * Returns the doc_set_id integer column narrowed to int, or null for a null cell.
     */
    @Override
    public Integer getTotalCount() {
        proxyState.getRealm$realm().checkIfValid();
        return !proxyState.getRow$realm().isNull(columnInfo.docSetIdCol) ? (int) proxyState.getRow$realm().getLong(columnInfo.docSetIdCol) : null;
    }

    /**
     * Returns the currency_shortname string column.
     */
    @Override
    public String getUserName() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.currencyShortnameCol);
    }

    /**
     * Returns the custom_service_id integer column narrowed to int, or null for a null cell.
     */
    @Override
    public Integer getWidth() {
        proxyState.getRealm$realm().checkIfValid();
        return !proxyState.getRow$realm().isNull(columnInfo.customServiceIdCol) ? (int) proxyState.getRow$realm().getLong(columnInfo.customServiceIdCol) : null;
    }

    /**
     * Returns the country_code string column.
     */
    @Override
    public String getWindowTitle() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.countryCodeCol);
    }

    /**
     * Returns the id integer column narrowed to int, or null for a null cell.
     */
    @Override
    public Integer getAvatarSize() {
        proxyState.getRealm$realm().checkIfValid();
        return !proxyState.getRow$realm().isNull(columnInfo.idCol) ? (int) proxyState.getRow$realm().getLong(columnInfo.idCol) : null;
    }

    /**
     * Returns the allocated_ts string column.
     */
    @Override
    public String getBodyText() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.allocatedTsCol);
    }

    /**
     * Returns the cost_activation double column, or null for a null cell; no narrowing happens
     * here.
     */
    @Override
    public Double getScore() {
        proxyState.getRealm$realm().checkIfValid();
        return !proxyState.getRow$realm().isNull(columnInfo.costActivationCol) ? proxyState.getRow$realm().getDouble(columnInfo.costActivationCol) : null;
    }

    /**
     * Returns the deleted_ts string column.
     */
    @Override
    public String getCategory() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.deletedTsCol);
    }

    /**
     * Returns the did_id integer column narrowed to int, or null for a null cell.
     */
    @Override
    public Integer getCapacity() {
        proxyState.getRealm$realm().checkIfValid();
        return !proxyState.getRow$realm().isNull(columnInfo.didIdCol) ? (int) proxyState.getRow$realm().getLong(columnInfo.didIdCol) : null;
    }

    /**
     * Returns the documents_status integer column narrowed to int, or null for a null cell.
     */
    @Override
    public Integer getDurationSeconds() {
        proxyState.getRealm$realm().checkIfValid();
        return !proxyState.getRow$realm().isNull(columnInfo.documentsStatusCol) ? (int) proxyState.getRow$realm().getLong(columnInfo.documentsStatusCol) : null;
    }

    /**
     * Returns the capacity integer column narrowed to int, or null for a null cell.
     */
    @Override
    public Integer getFrameCount() {
        proxyState.getRealm$realm().checkIfValid();
        return !proxyState.getRow$realm().isNull(columnInfo.capacityCol) ? (int) proxyState.getRow$realm().getLong(columnInfo.capacityCol) : null;
    }

    /**
     * Returns the number column, which is the table's primary key and the value copyOrUpdate
     * searches on.
     */
    @Override
    public String getGroupName() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.numberCol);
    }

    /**
     * Returns the cost_monthly double column, or null for a null cell.
     */
    @Override
    public Double getRating() {
        proxyState.getRealm$realm().checkIfValid();
        return !proxyState.getRow$realm().isNull(columnInfo.costMonthlyCol) ? proxyState.getRow$realm().getDouble(columnInfo.costMonthlyCol) : null;
    }

    /**
     * Returns the manager_id integer column narrowed to int, or null for a null cell.
     */
    @Override
    public Integer getHeight() {
        proxyState.getRealm$realm().checkIfValid();
        return !proxyState.getRow$realm().isNull(columnInfo.managerIdCol) ? (int) proxyState.getRow$realm().getLong(columnInfo.managerIdCol) : null;
    }

    /**
     * Returns the status integer column narrowed to int, or null for a null cell.
     */
    @Override
    public Integer getIndex() {
        proxyState.getRealm$realm().checkIfValid();
        return !proxyState.getRow$realm().isNull(columnInfo.statusCol) ? (int) proxyState.getRow$realm().getLong(columnInfo.statusCol) : null;
    }

    /**
     * Returns the iso string column.
     */
    @Override
    public String getJoinLink() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.isoCol);
    }

    /**
     * Returns the status_note string column.
     */
    @Override
    public String getNote() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.statusNoteCol);
    }

    /**
     * Returns the documents_status_note string column.
     */
    @Override
    public String getYearLabel() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.documentsStatusNoteCol);
    }

    // Returns the proxy state of this object.
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Fills the thread's object context with the realm, the row and this model's column info from
     * the realm's schema, with defaults not accepted and no excluded fields. It then constructs
     * the proxy so that it binds to that row, and clears the context so a later construction on
     * this thread does not pick up the same row.
     */
    public static RegisteredDidsProxy createOnRow(BaseRealm realm, Row row) {
        BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        context.set(realm, row, realm.getSchema().getColumnInfo(RegisteredDid.class), false, Collections.<String> emptyList());
        RegisteredDidsProxy obj = new RegisteredDidsProxy();
        context.clear();
        return obj;
    }

    /**
     * Declares the expected table as not embedded, with 30 persisted properties and no computed
     * ones, in the same order as the column-info constructor. Only number is flagged as primary
     * key; no property is indexed or required, so every column may hold null.
     */
    public static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "RegisteredDids", false, 30, 0);
        builder.addPersistedProperty("", "number", RealmFieldType.STRING, true, false, false);
        builder.addPersistedProperty("", "cost_activation", RealmFieldType.DOUBLE, false, false, false);
        builder.addPersistedProperty("", "source_id", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "capacity", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "smart_clid", RealmFieldType.BOOLEAN, false, false, false);
        builder.addPersistedProperty("", "area_note", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "paid_until_ts", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "use_as_clid", RealmFieldType.BOOLEAN, false, false, false);
        builder.addPersistedProperty("", "iso", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "manager_id", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "custom_service_id", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "area_code", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "status_name", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "documents_status_note", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "api_client_id", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "allocated_ts", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "active", RealmFieldType.BOOLEAN, false, false, false);
        builder.addPersistedProperty("", "cost_monthly", RealmFieldType.DOUBLE, false, false, false);
        builder.addPersistedProperty("", "ts", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "status_note", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "id", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "documents_status", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "country_code", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "warning_mode", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "currency_shortname", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "doc_set_id", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "did_id", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "country_note", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "deleted_ts", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "status", RealmFieldType.INTEGER, false, false, false);
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return schemaInfo;
    }

    /**
     * Resolves keys against the given schema, which therefore must already contain the
     * RegisteredDids table.
     */
    public static RegisteredDidColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new RegisteredDidColumnInfo(schemaInfo);
    }

    /**
     * Writes the source object as a new row and returns a proxy bound to it. The cache is checked
     * first, so a source object already written during this operation yields its existing proxy
     * instead of a second row.
     */
    public static RegisteredDid insert(Realm realm, RegisteredDidColumnInfo columnInfo, RegisteredDid object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (RegisteredDid) cachedRealmObject;
        }

        Table table = realm.getTable(RegisteredDid.class);
        // The import flags go to the builder, which gathers all column values before a single row
        // is created.
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.numberCol, object.getGroupName());
        // Each value comes from the source object's getter that reads the matching column, for
        // example getScore for cost_activation and getRowCount for source_id, so a value written
        // here is read back by the same getter.
        builder.T0(columnInfo.costActivationCol, object.getScore());
        builder.X0(columnInfo.sourceIdCol, object.getRowCount());
        builder.X0(columnInfo.capacityCol, object.getFrameCount());
        builder.S0(columnInfo.smartClidCol, object.isQueued());
        builder.addString(columnInfo.areaNoteCol, object.getPhoneNumber());
        builder.addString(columnInfo.paidUntilTsCol, object.getDescription());
        builder.S0(columnInfo.useAsClidCol, object.isLocked());
        builder.addString(columnInfo.isoCol, object.getJoinLink());
        builder.X0(columnInfo.managerIdCol, object.getHeight());
        builder.X0(columnInfo.customServiceIdCol, object.getWidth());
        builder.addString(columnInfo.areaCodeCol, object.getPreviewText());
        builder.addString(columnInfo.statusNameCol, object.getPhotoUrl());
        builder.addString(columnInfo.documentsStatusNoteCol, object.getYearLabel());
        builder.addString(columnInfo.apiClientIdCol, object.getSubtitle());
        builder.addString(columnInfo.allocatedTsCol, object.getBodyText());
        builder.S0(columnInfo.activeCol, object.isHidden());
        builder.T0(columnInfo.costMonthlyCol, object.getRating());
        builder.addString(columnInfo.tsCol, object.getAlbumTitle());
        builder.addString(columnInfo.statusNoteCol, object.getNote());
        builder.X0(columnInfo.idCol, object.getAvatarSize());
        builder.X0(columnInfo.documentsStatusCol, object.getDurationSeconds());
        builder.addString(columnInfo.countryCodeCol, object.getWindowTitle());
        builder.X0(columnInfo.warningModeCol, object.getEventCount());
        builder.addString(columnInfo.currencyShortnameCol, object.getUserName());
        builder.X0(columnInfo.docSetIdCol, object.getTotalCount());
        builder.X0(columnInfo.didIdCol, object.getCapacity());
        builder.addString(columnInfo.countryNoteCol, object.getKeyName());
        builder.addString(columnInfo.deletedTsCol, object.getCategory());
        builder.X0(columnInfo.statusCol, object.getIndex());

        // createNewObject writes the gathered values as one new row, and createOnRow wraps that
        // row in a bound proxy.
        RegisteredDidsProxy realmObject = createOnRow(realm, builder.createNewObject());
        // Caching the proxy under the source object lets later references to that object within
        // the same operation resolve to this row.
        cache.put(object, realmObject);

        return realmObject;
    }

    /**
     * Returns a managed object for the given one, either the object itself, a cached proxy, an
     * updated existing row or a newly inserted row.
     */
    public static RegisteredDid copyOrUpdate(Realm realm, RegisteredDidColumnInfo columnInfo, RegisteredDid object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Only live managed objects are checked here; a frozen object, even one from this realm,
        // falls through and is copied.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            BaseRealm otherRealm = objectProxy.realmGet$proxyState().getRealm$realm();
            if (otherRealm != null) {
                // A managed object from a realm opened on another thread is rejected with
                // IllegalArgumentException.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // Same thread and same realm file means the object is already managed here, so it
                // is returned unchanged with no copy.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        // Fetched before the cache check but used only when an existing row with the same primary
        // key is found below.
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (RegisteredDid) cachedRealmObject;
        }

        RegisteredDidsProxy realmObject = null;
        // Starts from the caller's update flag and is cleared when no row holds the primary key,
        // which routes the call to insert.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(RegisteredDid.class);
            long pkColumnIndex = columnInfo.numberCol;
            String numberObj = object.getGroupName();
            long rowIndex;
            // A null primary key is searched as a null cell rather than as a string value.
            if (numberObj == null) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, numberObj);
            }
            // -1 means no row has this primary key yet
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                try {
                    // Binds the new proxy to the found row through the context; the finally block
                    // clears the context even if construction throws.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new RegisteredDidsProxy();
                    // Cached before update runs, so the source object maps to this proxy from here
                    // on.
                    cache.put(object, realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }

        // For example, with update true and number "A" already stored, the existing row is
        // overwritten and its proxy returned; with update false, or with no row holding "A", a new
        // row is inserted.
        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : insert(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Overwrites every column of the row behind realmObject with the values of newRegisteredDid,
     * including number, and returns realmObject itself, which now reads the new values.
     */
    public static RegisteredDid update(Realm realm, RegisteredDidColumnInfo columnInfo, RegisteredDid realmObject, RegisteredDid newRegisteredDid, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        Table table = realm.getTable(RegisteredDid.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.numberCol, newRegisteredDid.getGroupName());
        builder.T0(columnInfo.costActivationCol, newRegisteredDid.getScore());
        builder.X0(columnInfo.sourceIdCol, newRegisteredDid.getRowCount());
        builder.X0(columnInfo.capacityCol, newRegisteredDid.getFrameCount());
        builder.S0(columnInfo.smartClidCol, newRegisteredDid.isQueued());
        builder.addString(columnInfo.areaNoteCol, newRegisteredDid.getPhoneNumber());
        builder.addString(columnInfo.paidUntilTsCol, newRegisteredDid.getDescription());
        builder.S0(columnInfo.useAsClidCol, newRegisteredDid.isLocked());
        builder.addString(columnInfo.isoCol, newRegisteredDid.getJoinLink());
        builder.X0(columnInfo.managerIdCol, newRegisteredDid.getHeight());
        builder.X0(columnInfo.customServiceIdCol, newRegisteredDid.getWidth());
        builder.addString(columnInfo.areaCodeCol, newRegisteredDid.getPreviewText());
        builder.addString(columnInfo.statusNameCol, newRegisteredDid.getPhotoUrl());
        builder.addString(columnInfo.documentsStatusNoteCol, newRegisteredDid.getYearLabel());
        builder.addString(columnInfo.apiClientIdCol, newRegisteredDid.getSubtitle());
        builder.addString(columnInfo.allocatedTsCol, newRegisteredDid.getBodyText());
        builder.S0(columnInfo.activeCol, newRegisteredDid.isHidden());
        builder.T0(columnInfo.costMonthlyCol, newRegisteredDid.getRating());
        builder.addString(columnInfo.tsCol, newRegisteredDid.getAlbumTitle());
        builder.addString(columnInfo.statusNoteCol, newRegisteredDid.getNote());
        builder.X0(columnInfo.idCol, newRegisteredDid.getAvatarSize());
        builder.X0(columnInfo.documentsStatusCol, newRegisteredDid.getDurationSeconds());
        builder.addString(columnInfo.countryCodeCol, newRegisteredDid.getWindowTitle());
        builder.X0(columnInfo.warningModeCol, newRegisteredDid.getEventCount());
        builder.addString(columnInfo.currencyShortnameCol, newRegisteredDid.getUserName());
        builder.X0(columnInfo.docSetIdCol, newRegisteredDid.getTotalCount());
        builder.X0(columnInfo.didIdCol, newRegisteredDid.getCapacity());
        builder.addString(columnInfo.countryNoteCol, newRegisteredDid.getKeyName());
        builder.addString(columnInfo.deletedTsCol, newRegisteredDid.getCategory());
        builder.X0(columnInfo.statusCol, newRegisteredDid.getIndex());
        // Applies all values gathered above to the existing row at once, rather than creating a
        // new one.
        builder.updateExistingTopLevelObject();
        return realmObject;
    }

    /**
     * Lists every column in schema order under its internal name, writing "null" for null cells,
     * as in RegisteredDids = proxy[{number:A},{cost_activation:null},...]. An object that is no
     * longer valid yields the fixed placeholder before any getter reads its row.
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("RegisteredDids = proxy[");
        stringBuilder.append("{number:");
        stringBuilder.append(getGroupName() != null ? getGroupName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cost_activation:");
        stringBuilder.append(getScore() != null ? getScore() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{source_id:");
        stringBuilder.append(getRowCount() != null ? getRowCount() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{capacity:");
        stringBuilder.append(getFrameCount() != null ? getFrameCount() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{smart_clid:");
        stringBuilder.append(isQueued() != null ? isQueued() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{area_note:");
        stringBuilder.append(getPhoneNumber() != null ? getPhoneNumber() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{paid_until_ts:");
        stringBuilder.append(getDescription() != null ? getDescription() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{use_as_clid:");
        stringBuilder.append(isLocked() != null ? isLocked() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{iso:");
        stringBuilder.append(getJoinLink() != null ? getJoinLink() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{manager_id:");
        stringBuilder.append(getHeight() != null ? getHeight() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{custom_service_id:");
        stringBuilder.append(getWidth() != null ? getWidth() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{area_code:");
        stringBuilder.append(getPreviewText() != null ? getPreviewText() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{status_name:");
        stringBuilder.append(getPhotoUrl() != null ? getPhotoUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{documents_status_note:");
        stringBuilder.append(getYearLabel() != null ? getYearLabel() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{api_client_id:");
        stringBuilder.append(getSubtitle() != null ? getSubtitle() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{allocated_ts:");
        stringBuilder.append(getBodyText() != null ? getBodyText() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{active:");
        stringBuilder.append(isHidden() != null ? isHidden() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cost_monthly:");
        stringBuilder.append(getRating() != null ? getRating() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ts:");
        stringBuilder.append(getAlbumTitle() != null ? getAlbumTitle() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{status_note:");
        stringBuilder.append(getNote() != null ? getNote() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{id:");
        stringBuilder.append(getAvatarSize() != null ? getAvatarSize() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{documents_status:");
        stringBuilder.append(getDurationSeconds() != null ? getDurationSeconds() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{country_code:");
        stringBuilder.append(getWindowTitle() != null ? getWindowTitle() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{warning_mode:");
        stringBuilder.append(getEventCount() != null ? getEventCount() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{currency_shortname:");
        stringBuilder.append(getUserName() != null ? getUserName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{doc_set_id:");
        stringBuilder.append(getTotalCount() != null ? getTotalCount() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{did_id:");
        stringBuilder.append(getCapacity() != null ? getCapacity() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{country_note:");
        stringBuilder.append(getKeyName() != null ? getKeyName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{deleted_ts:");
        stringBuilder.append(getCategory() != null ? getCategory() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{status:");
        stringBuilder.append(getIndex() != null ? getIndex() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Combines realm path, table name and object key with the usual 17 and 31 factors; a null path
     * or table name adds 0. The 64-bit key is folded by XOR of its halves, so key 5 adds 5. Equal
     * proxies, as defined by equals, always share all three inputs and so share a hash.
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
     * Two proxies are equal only when they point at the same row of the same table in the same
     * realm file, at the same version and with the same frozen state.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Requires exactly this class, so an unmanaged RegisteredDid holding the same values is
        // never equal to a proxy.
        if (RegisteredDidsProxy.class != o.getClass()) return false;

        RegisteredDidsProxy aRegisteredDids = (RegisteredDidsProxy)o;

        BaseRealm currentRealm = proxyState.getRealm$realm();
        BaseRealm otherRealm = aRegisteredDids.proxyState.getRealm$realm();
        String path1 = currentRealm.getPath();
        String path2 = otherRealm.getPath();
        if (path1 != null ? !path1.equals(path2) : path2 != null) return false;

        // A frozen and a live proxy of the same row differ, and so do proxies from realms at
        // different versions, since each sees its own snapshot.
        if (currentRealm.isFrozen() != otherRealm.isFrozen()) return false;
        if (!currentRealm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aRegisteredDids.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row identity is decided by object key once realm, version and table already match.
        if (proxyState.getRow$realm().getObjectKey() != aRegisteredDids.proxyState.getRow$realm().getObjectKey()) return false;

        return true;
    }
}
