/*
 * Backs the Link model with one row of a Realm table: each getter and setter reads or writes a
 * string column through the ProxyState, using column keys that LinkColumnInfo resolves from the
 * schema by property name. Within this file, proxies are built only while createFromRow or
 * copyOrUpdate has set the per-thread object context, which realm$injectObjectContext copies into
 * proxyState before the context is cleared. copyOrUpdate looks for an existing row by the id
 * primary key, then either overwrites it through update or adds a row through insert. A cache maps
 * each source object to the proxy made for it, and equality follows row identity, not field
 * values.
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

public class LinkRealmProxy extends Link
    implements RealmObjectProxy, LinkRealmProxyInterface {

    /**
     * Caches one column key per Link property so accessors never look a column up by name; the
     * nine fields match the nine properties declared in createExpectedObjectSchemaInfo.
     */
    public static final class LinkColumnInfo extends ColumnInfo {
        public long idIndex;
        public long titleIndex;
        public long urlIndex;
        public long siteNameIndex;
        public long descriptionIndex;
        public long mediaTypeIndex;
        public long contentTypeIndex;
        public long imageIndex;
        public long videoIndex;

        /**
         * Resolves each key from the "Link" object schema by property name; the 9 passed to super
         * matches the nine addColumnDetails calls, so a new property needs a field, a call here
         * and a line in copy.
         */
        public LinkColumnInfo(OsSchemaInfo schemaInfo) {
            super(9);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("Link");
            this.idIndex = this.addColumnDetails("id", "id", objectSchemaInfo);
            this.titleIndex = this.addColumnDetails("title", "title", objectSchemaInfo);
            this.urlIndex = this.addColumnDetails("url", "url", objectSchemaInfo);
            this.siteNameIndex = this.addColumnDetails("siteName", "siteName", objectSchemaInfo);
            this.descriptionIndex = this.addColumnDetails("description", "description", objectSchemaInfo);
            this.mediaTypeIndex = this.addColumnDetails("mediaType", "mediaType", objectSchemaInfo);
            this.contentTypeIndex = this.addColumnDetails("contentType", "contentType", objectSchemaInfo);
            this.imageIndex = this.addColumnDetails("image", "image", objectSchemaInfo);
            this.videoIndex = this.addColumnDetails("video", "video", objectSchemaInfo);
        }

        /**
         * Copies every key from src into dst field by field; both arguments must be LinkColumnInfo
         * or the casts throw ClassCastException, and a field left out here would keep its old key
         * in dst.
         */
        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final LinkColumnInfo src = (LinkColumnInfo) rawSrc;
            final LinkColumnInfo dst = (LinkColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.titleIndex = src.titleIndex;
            dst.urlIndex = src.urlIndex;
            dst.siteNameIndex = src.siteNameIndex;
            dst.descriptionIndex = src.descriptionIndex;
            dst.mediaTypeIndex = src.mediaTypeIndex;
            dst.contentTypeIndex = src.contentTypeIndex;
            dst.imageIndex = src.imageIndex;
            dst.videoIndex = src.videoIndex;
        }
    }

    /**
     * Assigned by realm$injectObjectContext from the object context; every accessor takes its
     * column keys from it.
     */
    public LinkColumnInfo columnInfo;
    /**
     * Null until realm$injectObjectContext runs; it then holds the realm, row, default-value flag
     * and excluded fields, plus the under-construction state that the setters branch on.
     */
    public ProxyState<Link> proxyState;

    /**
     * proxyState must already be assigned when this body runs, otherwise it throws
     * NullPointerException; after setConstructionFinished the setters leave the construction path
     * and take the checked row path.
     */
    public LinkRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Copies the current thread's object context into a new ProxyState; the early return means a
     * second call keeps the first binding. The context must have been set for this row just
     * before, as createFromRow and copyOrUpdate do, since the proxy binds to whatever the context
     * holds.
     */
    @Override
    public void realm$injectObjectContext() {
        if (proxyState != null) {
            return;
        }

        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        columnInfo = (LinkColumnInfo) context.getColumnInfo();
        proxyState = new ProxyState<>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Like every getter here, checks the realm before reading, so a closed realm or a call from
     * another thread fails before the row is read; the column is nullable, so null can come back.
     */
    @SuppressWarnings("cast")
    @Override
    public String getTitle() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.titleIndex);
    }

    @SuppressWarnings("cast")
    @Override
    public String getContentType() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.contentTypeIndex);
    }

    /**
     * Has two paths: while the proxy is under construction, the value goes straight to the table
     * only if the context allowed default values and is otherwise dropped; once construction has
     * finished, the realm is checked and the value is written through the row. On both paths a
     * null value clears the column to null rather than storing a string.
     */
    @Override
    public void setContentType(String value) {
        if (proxyState.isUnderConstruction()) {
            // createFromRow and copyOrUpdate both set this flag to false, so on the proxies they
            // build, any value set during construction is ignored.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                // The trailing true marks the write as a default value on the table.
                row.getTable().setNull(columnInfo.contentTypeIndex, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.contentTypeIndex, row.getObjectKey(), value, true);
            return;
        }

        // After construction a write needs a valid realm, and checkIfValid fails here before the
        // row is touched.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.contentTypeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.contentTypeIndex, value);
    }

    /**
     * Follows setContentType's construction and null rules, for the description column.
     */
    @Override
    public void setDescription(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.descriptionIndex, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.descriptionIndex, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.descriptionIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.descriptionIndex, value);
    }

    /**
     * id is the primary key, so during construction this setter stores nothing and the id comes
     * from the row that insert built. After construction any call throws; the realm is checked
     * first, so a closed realm reports that failure instead.
     */
    @Override
    public void setId(String value) {
        if (!proxyState.isUnderConstruction()) {
            proxyState.getRealm$realm().checkIfValid();

            // Primary key
            throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
        }
    }

    /**
     * Follows setContentType's rules, for the image column.
     */
    @Override
    public void setImage(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.imageIndex, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.imageIndex, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.imageIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.imageIndex, value);
    }

    /**
     * Follows setContentType's rules, for the siteName column.
     */
    @Override
    public void setSiteName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.siteNameIndex, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.siteNameIndex, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.siteNameIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.siteNameIndex, value);
    }

    /**
     * Follows setContentType's rules, for the title column.
     */
    @Override
    public void setTitle(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.titleIndex, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.titleIndex, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.titleIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.titleIndex, value);
    }

    /**
     * url is an ordinary nullable column in Link, unlike in Partner where it is the primary key;
     * the rules are the same as setContentType's.
     */
    @Override
    public void setUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.urlIndex, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.urlIndex, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.urlIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.urlIndex, value);
    }

    /**
     * Follows setContentType's rules, for the video column.
     */
    @Override
    public void setVideo(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.videoIndex, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.videoIndex, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.videoIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.videoIndex, value);
    }

    /**
     * Exposes the per-row state; copyOrUpdate reads the owning realm from it to decide whether an
     * object can be returned as is.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Built once when the class loads, and getExpectedObjectSchemaInfo returns this same instance
     * on every call.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Declares nine nullable string properties with the same names and order as LinkColumnInfo;
     * only id is flagged as primary key, which is why setId refuses changes and copyOrUpdate
     * searches by id.
     */
    public static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The 9 is the persisted-property count and matches the nine calls that follow.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "Link", false, 9, 0);
        builder.addPersistedProperty("", "id", RealmFieldType.STRING, true, false, false);
        builder.addPersistedProperty("", "title", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "url", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "siteName", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "description", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "mediaType", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "contentType", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "image", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "video", RealmFieldType.STRING, false, false, false);
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds a fresh LinkColumnInfo that resolves its keys from the given schema; nothing is
     * cached here.
     */
    public static LinkColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new LinkColumnInfo(schemaInfo);
    }

    @SuppressWarnings("cast")
    @Override
    public String getMediaType() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.mediaTypeIndex);
    }

    /**
     * Same two-path null handling as setContentType, for the mediaType column.
     */
    @Override
    public void setMediaType(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.mediaTypeIndex, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.mediaTypeIndex, row.getObjectKey(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.mediaTypeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.mediaTypeIndex, value);
    }

    /**
     * Reads the primary key column, the same column copyOrUpdate searches when matching a source
     * object to an existing row.
     */
    @SuppressWarnings("cast")
    @Override
    public String getId() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.idIndex);
    }

    @SuppressWarnings("cast")
    @Override
    public String getUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.urlIndex);
    }

    /**
     * Wraps an existing row in a proxy. The context is set with this class's column info, default
     * values off and no excluded fields, the constructor picks it up, and the context is then
     * cleared so later constructions on this thread do not reuse it.
     */
    public static LinkRealmProxy createFromRow(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        context.set(realm, row, realm.getSchema().getColumnInfo(Link.class), false, Collections.<String> emptyList());
        LinkRealmProxy realmObject = new LinkRealmProxy();
        context.clear();
        return realmObject;
    }

    /**
     * Overwrites all nine columns of the existing row with newObject's values, including id, which
     * already equals the row's key because copyOrUpdate found the row by it. Returns the
     * realmObject passed in, the proxy that copyOrUpdate already cached for that row, so cache is
     * not touched here.
     */
    public static Link update(Realm realm, LinkColumnInfo columnInfo, Link realmObject, Link newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        OsObjectBuilder builder = new OsObjectBuilder(realm.getTable(Link.class), flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.idIndex, newObject.getId());
        builder.addString(columnInfo.titleIndex, newObject.getTitle());
        builder.addString(columnInfo.urlIndex, newObject.getUrl());
        builder.addString(columnInfo.siteNameIndex, newObject.getSiteName());
        builder.addString(columnInfo.descriptionIndex, newObject.getDescription());
        builder.addString(columnInfo.mediaTypeIndex, newObject.getMediaType());
        builder.addString(columnInfo.contentTypeIndex, newObject.getContentType());
        builder.addString(columnInfo.imageIndex, newObject.getImage());
        builder.addString(columnInfo.videoIndex, newObject.getVideo());

        // Writes the collected values onto the existing object whose primary key matches.
        builder.updateExistingTopLevelObject();
        return realmObject;
    }

    /**
     * Resolves object to a managed Link. A live proxy of this thread and this realm path is
     * returned as is, and one from another thread is rejected. Frozen proxies, proxies without a
     * realm and proxies of another realm file fall through and are copied like plain objects. With
     * update true and a row holding the same id, that row is wrapped and overwritten; otherwise
     * insert adds a row.
     */
    public static Link copyOrUpdate(Realm realm, LinkColumnInfo columnInfo, Link object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            // A proxy with no realm is treated like an unmanaged object and copied.
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                // The thread check comes before the path check, so even an object of this same
                // realm file throws when it came from another thread.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext threadContext = BaseRealm.objectContext.get();
        // The cache maps each source object to the proxy already made for it during this copy, so
        // an object reached twice yields one row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Link) cachedRealmObject;
        }

        LinkRealmProxy realmObject = null;
        // canUpdate starts as the caller's request and drops to false when no row has the id,
        // which turns the call into an insert.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(Link.class);
            long pkColumnIndex = columnInfo.idIndex;
            long rowIndex;
            String value = object.getId();
            // A null id is still searched for: the lookup then finds the row whose id is null.
            if (value == null) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, value);
            }
            // -1 means no row holds this key; for example, update true with id "a" and no matching
            // row gives -1, so canUpdate becomes false and insert creates the row.
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                try {
                    // The found row is wrapped under a temporary context with default values off,
                    // and caching it maps the source object to this row for the rest of the copy.
                    threadContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new LinkRealmProxy();
                    cache.put(object, realmObject);
                } finally {
                    // Cleared in finally so that a failed construction does not leave this row in
                    // the thread's context for the next proxy.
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
     * Adds a row filled from object's nine fields and returns a proxy for it, registered in the
     * cache. A cache hit returns the earlier proxy without writing, which also covers callers that
     * reach insert without going through copyOrUpdate.
     */
    public static Link insert(Realm realm, LinkColumnInfo columnInfo, Link object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (Link) cachedRealmObject;
        }

        Table table = realm.getTable(Link.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.idIndex, object.getId());
        builder.addString(columnInfo.titleIndex, object.getTitle());
        builder.addString(columnInfo.urlIndex, object.getUrl());
        builder.addString(columnInfo.siteNameIndex, object.getSiteName());
        builder.addString(columnInfo.descriptionIndex, object.getDescription());
        builder.addString(columnInfo.mediaTypeIndex, object.getMediaType());
        builder.addString(columnInfo.contentTypeIndex, object.getContentType());
        builder.addString(columnInfo.imageIndex, object.getImage());
        builder.addString(columnInfo.videoIndex, object.getVideo());

        // createNewObject adds the row and returns it, and createFromRow then binds a proxy to
        // that row.
        LinkRealmProxy realmObject = createFromRow(realm, builder.createNewObject());
        cache.put(object, realmObject);

        return realmObject;
    }

    /**
     * Two proxies are equal only when they point at the same row of the same realm file, at the
     * same version and frozen state. Field values are never compared, so two rows with equal
     * contents are unequal, and an object of any other class, including a plain Link, is unequal
     * too.
     */
    @SuppressWarnings("cast")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || LinkRealmProxy.class != o.getClass()) return false;

        LinkRealmProxy aLink = (LinkRealmProxy)o;

        BaseRealm realm = this.proxyState.getRealm$realm();
        BaseRealm otherRealm = aLink.proxyState.getRealm$realm();
        String path = realm.getPath();
        String otherPath = otherRealm.getPath();
        // The path comparison is null-safe: two null paths count as equal, and one null path does
        // not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        if (realm.isFrozen() != otherRealm.isFrozen()) return false;
        // A frozen copy and a live object, or two frozen copies from different versions, are
        // unequal even when they point at the same row.
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aLink.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Object keys are compared as long values, so the same key in the same table of the same
        // realm means the same row.
        if (proxyState.getRow$realm().getObjectKey() != aLink.proxyState.getRow$realm().getObjectKey()) return false;

        return true;
    }

    /**
     * Combines realm path, table name and object key with the 17/31 scheme. Frozen state and
     * version, which equals also checks, are left out, so equal proxies still hash alike.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the long key into an int by XOR of its high and low halves; key 0x100000002 gives
        // 0x100000002 ^ 0x1 = 0x100000003, whose low 32 bits are 3.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @SuppressWarnings("cast")
    @Override
    public String getDescription() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.descriptionIndex);
    }

    @SuppressWarnings("cast")
    @Override
    public String getSiteName() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.siteNameIndex);
    }

    @SuppressWarnings("cast")
    @Override
    public String getImage() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.imageIndex);
    }

    @SuppressWarnings("cast")
    @Override
    public String getVideo() {
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.videoIndex);
    }

    /**
     * Returns "Invalid object" for a deleted row or closed realm instead of letting the getters
     * throw. Otherwise it lists every field in schema order and prints null fields as the text
     * null, for example Link = proxy[{id:a},{title:null},...].
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Link = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(getId() != null ? getId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{title:");
        stringBuilder.append(getTitle() != null ? getTitle() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{url:");
        stringBuilder.append(getUrl() != null ? getUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{siteName:");
        stringBuilder.append(getSiteName() != null ? getSiteName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{description:");
        stringBuilder.append(getDescription() != null ? getDescription() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mediaType:");
        stringBuilder.append(getMediaType() != null ? getMediaType() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{contentType:");
        stringBuilder.append(getContentType() != null ? getContentType() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{image:");
        stringBuilder.append(getImage() != null ? getImage() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{video:");
        stringBuilder.append(getVideo() != null ? getVideo() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
