/*
 * Binds AccountProfile to rows of the Realm class "Profile". Each proxy reads and writes one row
 * through proxyState, using column keys resolved once into ProfileColumnInfo. Before constructing
 * a proxy, newProxyFromRow and copyOrUpdate load the realm, row and column info into a shared
 * object context; realm$injectObjectContext copies them into the proxy, and the caller then clears
 * the context. copyOrUpdate chooses between insert, which creates a row from a source object, and
 * update, which overwrites the row already holding the same id. A cache maps each source object to
 * a single proxy within one operation.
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
import io.realm.RealmResults;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

public class ProfileRealmProxy extends AccountProfile
    implements RealmObjectProxy, ProfileInfo {

    /**
     * Holds column keys for the Profile table, one per persisted field. Accessors address cells by
     * these keys instead of looking up column names on every call.
     */
    public static final class ProfileColumnInfo extends ColumnInfo {
        public long idIndex;
        public long accountIdIndex;
        public long firstNameIndex;
        public long lastNameIndex;
        public long searchNameIndex;
        public long searchLastNameIndex;
        public long userNameIndex;
        public long remoteAvatarUrlIndex;
        public long localAvatarUrlIndex;
        public long thumbnailIndex;
        public long stateIndex;
        public long emojiStatusIndex;
        public long customStatusIndex;
        public long accountStatusIndex;
        public long ttlIndex;
        public long lastOnlineIndex;

        /**
         * super(16) sizes the column map for sixteen entries. Each addColumnDetails call looks up
         * a field by name in the "Profile" schema and returns its column key. The backlink entry
         * registers the computed contacts field as the inverse of Contact.profiles.
         */
        public ProfileColumnInfo(OsSchemaInfo schemaInfo) {
            super(16);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("Profile");
            this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.accountIdIndex = addColumnDetails("accountId", "accountId", objectSchemaInfo);
            this.firstNameIndex = addColumnDetails("firstName", "firstName", objectSchemaInfo);
            this.lastNameIndex = addColumnDetails("lastName", "lastName", objectSchemaInfo);
            this.searchNameIndex = addColumnDetails("searchName", "searchName", objectSchemaInfo);
            this.searchLastNameIndex = addColumnDetails("searchLastName", "searchLastName", objectSchemaInfo);
            this.userNameIndex = addColumnDetails("userName", "userName", objectSchemaInfo);
            this.remoteAvatarUrlIndex = addColumnDetails("remoteAvatarUrl", "remoteAvatarUrl", objectSchemaInfo);
            this.localAvatarUrlIndex = addColumnDetails("localAvatarUrl", "localAvatarUrl", objectSchemaInfo);
            this.thumbnailIndex = addColumnDetails("thumbnail", "thumbnail", objectSchemaInfo);
            this.stateIndex = addColumnDetails("state", "state", objectSchemaInfo);
            this.emojiStatusIndex = addColumnDetails("emojiStatus", "emojiStatus", objectSchemaInfo);
            this.customStatusIndex = addColumnDetails("customStatus", "customStatus", objectSchemaInfo);
            this.accountStatusIndex = addColumnDetails("accountStatus", "accountStatus", objectSchemaInfo);
            this.ttlIndex = addColumnDetails("ttl", "ttl", objectSchemaInfo);
            this.lastOnlineIndex = addColumnDetails("lastOnline", "lastOnline", objectSchemaInfo);
            addBacklinkDetails(
                schemaInfo,
                "contacts",
                "Contact",
                "profiles"
            );
        }

        /**
         * Copies all sixteen column keys from src into dst. Both arguments must be
         * ProfileColumnInfo, or the casts throw ClassCastException.
         */
        @Override
        public final void copy(ColumnInfo src, ColumnInfo dst) {
            final ProfileColumnInfo srcInfo = (ProfileColumnInfo) src;
            final ProfileColumnInfo dstInfo = (ProfileColumnInfo) dst;
            dstInfo.idIndex = srcInfo.idIndex;
            dstInfo.accountIdIndex = srcInfo.accountIdIndex;
            dstInfo.firstNameIndex = srcInfo.firstNameIndex;
            dstInfo.lastNameIndex = srcInfo.lastNameIndex;
            dstInfo.searchNameIndex = srcInfo.searchNameIndex;
            dstInfo.searchLastNameIndex = srcInfo.searchLastNameIndex;
            dstInfo.userNameIndex = srcInfo.userNameIndex;
            dstInfo.remoteAvatarUrlIndex = srcInfo.remoteAvatarUrlIndex;
            dstInfo.localAvatarUrlIndex = srcInfo.localAvatarUrlIndex;
            dstInfo.thumbnailIndex = srcInfo.thumbnailIndex;
            dstInfo.stateIndex = srcInfo.stateIndex;
            dstInfo.emojiStatusIndex = srcInfo.emojiStatusIndex;
            dstInfo.customStatusIndex = srcInfo.customStatusIndex;
            dstInfo.accountStatusIndex = srcInfo.accountStatusIndex;
            dstInfo.ttlIndex = srcInfo.ttlIndex;
            dstInfo.lastOnlineIndex = srcInfo.lastOnlineIndex;
        }
    }

    /**
     * Column keys this proxy uses for every read and write. They are set by
     * realm$injectObjectContext from the shared context.
     */
    public ProfileColumnInfo columnInfo;
    /**
     * Links this proxy to its realm and row. It stays null until realm$injectObjectContext runs.
     */
    public ProxyState<AccountProfile> proxyState;
    /**
     * Backlink results, created on the first getContacts call and reused afterwards.
     */
    public RealmResults<ChatRecord> contactsBacklinks;

    /**
     * This constructor dereferences proxyState, so realm$injectObjectContext must already have
     * filled it. Marking construction finished moves every setter off the default-value path and
     * onto normal row writes.
     */
    public ProfileRealmProxy() {
        this.proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Runs only once: a proxy that already has state keeps it, and the context is not read
        // again.
        if (this.proxyState != null) {
            return;
        }
        // Reads the realm, row and column info that newProxyFromRow or copyOrUpdate placed in the
        // shared context just before constructing this proxy.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (ProfileColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<AccountProfile>(this);
        proxyState.setRealm(context.getRealm());
        proxyState.setRow(context.getRow());
        // acceptDefaultValue decides whether setters called during construction write anything.
        // The excluded fields are taken from the context as given.
        proxyState.setAcceptDefaultValue(context.getAcceptDefaultValue());
        proxyState.setExcludeFields(context.getExcludeFields());
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public String getUuid() {
        // checkIfValid throws if the realm is closed or is used from another thread. Every
        // accessor here calls it before touching the row.
        proxyState.getRealm().checkIfValid();
        return proxyState.getRow().getString(columnInfo.idIndex);
    }

    /**
     * id is the primary key. During construction the call is ignored, so field initializers cannot
     * overwrite the key. Afterwards it checks the realm and then always throws RealmException.
     */
    @Override
    public void setId(String value) {
        if (proxyState.isUnderConstruction()) {
            return;
        }
        proxyState.getRealm().checkIfValid();
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    @Override
    public String getUserId() {
        proxyState.getRealm().checkIfValid();
        // Returns the accountId column, which setAccountId writes.
        return proxyState.getRow().getString(columnInfo.accountIdIndex);
    }

    /**
     * Every string setter below follows this pattern. Under construction, the value is written
     * only when acceptDefaultValue is true, through the Table with the default flag set, and then
     * the method returns. After construction, the realm is checked and the row is written
     * directly. A null value stores a null cell, which the schema allows for every string column.
     */
    @Override
    public void setAccountId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(
                    columnInfo.accountIdIndex, row.getObjectKey(), true
                );
            } else {
                row.getTable().setString(
                    columnInfo.accountIdIndex, row.getObjectKey(), value, true
                );
            }
            return;
        }
        proxyState.getRealm().checkIfValid();
        if (value == null) {
            proxyState.getRow().setNull(columnInfo.accountIdIndex);
        } else {
            proxyState.getRow().setString(columnInfo.accountIdIndex, value);
        }
    }

    @Override
    public String getFirstName() {
        proxyState.getRealm().checkIfValid();
        // Returns the firstName column; a null cell comes back as null.
        return proxyState.getRow().getString(columnInfo.firstNameIndex);
    }

    @Override
    public void setFirstName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(
                    columnInfo.firstNameIndex, row.getObjectKey(), true
                );
            } else {
                row.getTable().setString(
                    columnInfo.firstNameIndex, row.getObjectKey(), value, true
                );
            }
            return;
        }
        proxyState.getRealm().checkIfValid();
        if (value == null) {
            proxyState.getRow().setNull(columnInfo.firstNameIndex);
        } else {
            proxyState.getRow().setString(columnInfo.firstNameIndex, value);
        }
    }

    @Override
    public String getLastName() {
        proxyState.getRealm().checkIfValid();
        // Returns the lastName column; setLastName writes the same column.
        return proxyState.getRow().getString(columnInfo.lastNameIndex);
    }

    @Override
    public void setLastName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(
                    columnInfo.lastNameIndex, row.getObjectKey(), true
                );
            } else {
                row.getTable().setString(
                    columnInfo.lastNameIndex, row.getObjectKey(), value, true
                );
            }
            return;
        }
        proxyState.getRealm().checkIfValid();
        if (value == null) {
            proxyState.getRow().setNull(columnInfo.lastNameIndex);
        } else {
            proxyState.getRow().setString(columnInfo.lastNameIndex, value);
        }
    }

    @Override
    public String getLowerUserId() {
        proxyState.getRealm().checkIfValid();
        // Returns the value stored in the searchName column, which setSearchName writes.
        return proxyState.getRow().getString(columnInfo.searchNameIndex);
    }

    @Override
    public void setSearchName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(
                    columnInfo.searchNameIndex, row.getObjectKey(), true
                );
            } else {
                row.getTable().setString(
                    columnInfo.searchNameIndex, row.getObjectKey(), value, true
                );
            }
            return;
        }
        proxyState.getRealm().checkIfValid();
        if (value == null) {
            proxyState.getRow().setNull(columnInfo.searchNameIndex);
        } else {
            proxyState.getRow().setString(columnInfo.searchNameIndex, value);
        }
    }

    @Override
    public String getLowerFirstName() {
        proxyState.getRealm().checkIfValid();
        // Returns the value stored in the searchLastName column, which setSearchLastName writes.
        return proxyState.getRow().getString(columnInfo.searchLastNameIndex);
    }

    @Override
    public void setSearchLastName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(
                    columnInfo.searchLastNameIndex, row.getObjectKey(), true
                );
            } else {
                row.getTable().setString(
                    columnInfo.searchLastNameIndex, row.getObjectKey(), value, true
                );
            }
            return;
        }
        proxyState.getRealm().checkIfValid();
        if (value == null) {
            proxyState.getRow().setNull(columnInfo.searchLastNameIndex);
        } else {
            proxyState.getRow().setString(columnInfo.searchLastNameIndex, value);
        }
    }

    @Override
    public String getNickname() {
        proxyState.getRealm().checkIfValid();
        // Returns the value stored in the userName column, which setUserName writes.
        return proxyState.getRow().getString(columnInfo.userNameIndex);
    }

    @Override
    public void setUserName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(
                    columnInfo.userNameIndex, row.getObjectKey(), true
                );
            } else {
                row.getTable().setString(
                    columnInfo.userNameIndex, row.getObjectKey(), value, true
                );
            }
            return;
        }
        proxyState.getRealm().checkIfValid();
        if (value == null) {
            proxyState.getRow().setNull(columnInfo.userNameIndex);
        } else {
            proxyState.getRow().setString(columnInfo.userNameIndex, value);
        }
    }

    @Override
    public String getStatusText() {
        proxyState.getRealm().checkIfValid();
        // Returns the value stored in the remoteAvatarUrl column, which setRemoteAvatarUrl writes.
        return proxyState.getRow().getString(columnInfo.remoteAvatarUrlIndex);
    }

    @Override
    public void setRemoteAvatarUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(
                    columnInfo.remoteAvatarUrlIndex, row.getObjectKey(), true
                );
            } else {
                row.getTable().setString(
                    columnInfo.remoteAvatarUrlIndex, row.getObjectKey(), value, true
                );
            }
            return;
        }
        proxyState.getRealm().checkIfValid();
        if (value == null) {
            proxyState.getRow().setNull(columnInfo.remoteAvatarUrlIndex);
        } else {
            proxyState.getRow().setString(columnInfo.remoteAvatarUrlIndex, value);
        }
    }

    @Override
    public String getPhone() {
        proxyState.getRealm().checkIfValid();
        // Returns the value stored in the localAvatarUrl column, which setLocalAvatarUrl writes.
        return proxyState.getRow().getString(columnInfo.localAvatarUrlIndex);
    }

    @Override
    public void setLocalAvatarUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(
                    columnInfo.localAvatarUrlIndex, row.getObjectKey(), true
                );
            } else {
                row.getTable().setString(
                    columnInfo.localAvatarUrlIndex, row.getObjectKey(), value, true
                );
            }
            return;
        }
        proxyState.getRealm().checkIfValid();
        if (value == null) {
            proxyState.getRow().setNull(columnInfo.localAvatarUrlIndex);
        } else {
            proxyState.getRow().setString(columnInfo.localAvatarUrlIndex, value);
        }
    }

    @Override
    public String getBio() {
        proxyState.getRealm().checkIfValid();
        // Returns the value stored in the thumbnail column, which setThumbnail writes.
        return proxyState.getRow().getString(columnInfo.thumbnailIndex);
    }

    @Override
    public void setThumbnail(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(
                    columnInfo.thumbnailIndex, row.getObjectKey(), true
                );
            } else {
                row.getTable().setString(
                    columnInfo.thumbnailIndex, row.getObjectKey(), value, true
                );
            }
            return;
        }
        proxyState.getRealm().checkIfValid();
        if (value == null) {
            proxyState.getRow().setNull(columnInfo.thumbnailIndex);
        } else {
            proxyState.getRow().setString(columnInfo.thumbnailIndex, value);
        }
    }

    @Override
    public String getUsername() {
        proxyState.getRealm().checkIfValid();
        // Returns the value stored in the state column, which setState writes.
        return proxyState.getRow().getString(columnInfo.stateIndex);
    }

    @Override
    public void setState(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(
                    columnInfo.stateIndex, row.getObjectKey(), true
                );
            } else {
                row.getTable().setString(
                    columnInfo.stateIndex, row.getObjectKey(), value, true
                );
            }
            return;
        }
        proxyState.getRealm().checkIfValid();
        if (value == null) {
            proxyState.getRow().setNull(columnInfo.stateIndex);
        } else {
            proxyState.getRow().setString(columnInfo.stateIndex, value);
        }
    }

    @Override
    public String getLowerLastName() {
        proxyState.getRealm().checkIfValid();
        // Returns the value stored in the emojiStatus column, which setEmojiStatus writes.
        return proxyState.getRow().getString(columnInfo.emojiStatusIndex);
    }

    @Override
    public void setEmojiStatus(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(
                    columnInfo.emojiStatusIndex, row.getObjectKey(), true
                );
            } else {
                row.getTable().setString(
                    columnInfo.emojiStatusIndex, row.getObjectKey(), value, true
                );
            }
            return;
        }
        proxyState.getRealm().checkIfValid();
        if (value == null) {
            proxyState.getRow().setNull(columnInfo.emojiStatusIndex);
        } else {
            proxyState.getRow().setString(columnInfo.emojiStatusIndex, value);
        }
    }

    @Override
    public String getCustomStatus() {
        proxyState.getRealm().checkIfValid();
        // Returns the customStatus column; setCustomStatus writes the same column.
        return proxyState.getRow().getString(columnInfo.customStatusIndex);
    }

    @Override
    public void setCustomStatus(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(
                    columnInfo.customStatusIndex, row.getObjectKey(), true
                );
            } else {
                row.getTable().setString(
                    columnInfo.customStatusIndex, row.getObjectKey(), value, true
                );
            }
            return;
        }
        proxyState.getRealm().checkIfValid();
        if (value == null) {
            proxyState.getRow().setNull(columnInfo.customStatusIndex);
        } else {
            proxyState.getRow().setString(columnInfo.customStatusIndex, value);
        }
    }

    @Override
    public String getState() {
        proxyState.getRealm().checkIfValid();
        // Returns the value stored in the accountStatus column, which setAccountStatus writes. It
        // does not read the state column.
        return proxyState.getRow().getString(columnInfo.accountStatusIndex);
    }

    @Override
    public void setAccountStatus(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(
                    columnInfo.accountStatusIndex, row.getObjectKey(), true
                );
            } else {
                row.getTable().setString(
                    columnInfo.accountStatusIndex, row.getObjectKey(), value, true
                );
            }
            return;
        }
        proxyState.getRealm().checkIfValid();
        if (value == null) {
            proxyState.getRow().setNull(columnInfo.accountStatusIndex);
        } else {
            proxyState.getRow().setString(columnInfo.accountStatusIndex, value);
        }
    }

    @Override
    public long getLastActivityTime() {
        proxyState.getRealm().checkIfValid();
        // Returns the ttl column. That column is a required integer, so a value is always present,
        // and a default-filled row reads 0.
        return proxyState.getRow().getLong(columnInfo.ttlIndex);
    }

    /**
     * Uses the same two paths as the string setters. The value is a primitive long, so there is no
     * null branch.
     */
    @Override
    public void setTtl(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            row.getTable().setLong(
                columnInfo.ttlIndex, row.getObjectKey(), value, true
            );
            return;
        }
        proxyState.getRealm().checkIfValid();
        proxyState.getRow().setLong(columnInfo.ttlIndex, value);
    }

    @Override
    public long getLastSeenTime() {
        proxyState.getRealm().checkIfValid();
        // Returns the lastOnline column, which setLastOnline writes. It is a required integer like
        // ttl.
        return proxyState.getRow().getLong(columnInfo.lastOnlineIndex);
    }

    /**
     * Under construction, the value is written only when default values are accepted. Otherwise
     * the realm is checked and the long is written to the row.
     */
    @Override
    public void setLastOnline(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            row.getTable().setLong(
                columnInfo.lastOnlineIndex, row.getObjectKey(), value, true
            );
            return;
        }
        proxyState.getRealm().checkIfValid();
        proxyState.getRow().setLong(columnInfo.lastOnlineIndex, value);
    }

    @Override
    public RealmResults<ChatRecord> getContacts() {
        final BaseRealm realm = proxyState.getRealm();
        realm.checkIfValid();
        // checkIfAttached throws if the row has been deleted, so a stale proxy cannot build a
        // backlink query.
        proxyState.getRow().checkIfAttached();
        // The results are built once and cached. RealmResults are live, so later link changes show
        // up without rebuilding.
        if (contactsBacklinks == null) {
            // Collects every ChatRecord whose profiles field points at this row.
            contactsBacklinks = RealmResults.createBacklinkResults(realm, proxyState.getRow(), ChatRecord.class,
                "profiles");
        }
        return contactsBacklinks;
    }

    /**
     * Returns the schema that was built once when the class was initialized.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return schemaInfo;
    }

    /**
     * Built during static initialization, so it exists before any proxy or schema lookup uses it.
     */
    public static final OsObjectSchemaInfo schemaInfo = createExpectedObjectSchemaInfo();

    public static AccountProfile insert(Realm realm, ProfileColumnInfo columnInfo, AccountProfile object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A source object already copied in this operation returns its existing proxy, so an
        // object reached twice is inserted once.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (AccountProfile) cachedRealmObject;
        }

        final Table table = realm.getTable(AccountProfile.class);
        // Collects column values for one new object. The row is created only when createNewObject
        // is called.
        final OsObjectBuilder builder = new OsObjectBuilder(table, flags);

            // Each addString pairs a column key with the getter that reads that same column on a
            // proxy, for example searchNameIndex with getLowerUserId.
            builder.addString(
                columnInfo.idIndex,
                object.getUuid()
        );
            builder.addString(
                columnInfo.accountIdIndex,
                object.getUserId()
        );
            builder.addString(
                columnInfo.firstNameIndex,
                object.getFirstName()
        );
            builder.addString(
                columnInfo.lastNameIndex,
                object.getLastName()
        );
            builder.addString(
                columnInfo.searchNameIndex,
                object.getLowerUserId()
        );
            builder.addString(
                columnInfo.searchLastNameIndex,
                object.getLowerFirstName()
        );
            builder.addString(
                columnInfo.userNameIndex,
                object.getNickname()
        );
            builder.addString(
                columnInfo.remoteAvatarUrlIndex,
                object.getStatusText()
        );
            builder.addString(
                columnInfo.localAvatarUrlIndex,
                object.getPhone()
        );
            builder.addString(
                columnInfo.thumbnailIndex,
                object.getBio()
        );
            builder.addString(
                columnInfo.stateIndex,
                object.getUsername()
        );
            builder.addString(
                columnInfo.emojiStatusIndex,
                object.getLowerLastName()
        );
            builder.addString(
                columnInfo.customStatusIndex,
                object.getCustomStatus()
        );
            builder.addString(
                columnInfo.accountStatusIndex,
                object.getState()
        );
            // ttl and lastOnline are required integer columns, so they are added with addInteger
            // and take the primitive getter values.
            builder.addInteger(
                columnInfo.ttlIndex,
                object.getLastActivityTime()
        );
            builder.addInteger(
                columnInfo.lastOnlineIndex,
                object.getLastSeenTime()
        );

        // Wraps the new row in a proxy and caches it under the source object before returning it.
        final ProfileRealmProxy model = newProxyFromRow(realm, builder.createNewObject());
        cache.put(object, model);
        return model;
    }

    public static AccountProfile copyOrUpdate(Realm realm, ProfileColumnInfo columnInfo, AccountProfile object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A managed object that is not frozen already belongs to a realm. Frozen and unmanaged
        // objects skip this block and are copied.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            final BaseRealm otherRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm();
            if (otherRealm != null) {
                // An object owned by a realm on another thread is rejected rather than read across
                // threads.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other"
                        + " threads cannot be copied into this Realm instance.");
                }
                // The object already lives in this same realm file, so it is returned unchanged
                // instead of being copied.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache is checked before any primary-key lookup, so a repeated source object reuses
        // its earlier proxy.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (AccountProfile) cachedRealmObject;
        }

        AccountProfile realmObject = null;
        boolean canUpdate = update;
        // With update set, the id primary key decides whether an existing row is overwritten or a
        // new row is inserted.
        if (canUpdate) {
            final Table table = realm.getTable(AccountProfile.class);
            final long pkColumnKey = columnInfo.idIndex;
            final String value = object.getUuid();
            final long objKey;
            // A null id is a valid primary key here and is looked up with findFirstNull.
            if (value == null) {
                objKey = table.findFirstNull(pkColumnKey);
            } else {
                objKey = table.findFirstString(pkColumnKey, value);
            }
            // -1 means no object with this primary key exists yet
            if (objKey == -1L) {
                // With no matching row, the call falls back to insert. For example, update=true
                // with id "p1" absent gives objKey -1, and a new row is created.
                canUpdate = false;
            } else {
                try {
                    // Loads the found row into the shared context so the new proxy binds to it.
                    // The finally block clears the context even if construction throws.
                    objectContext.set(realm, table.getUncheckedRow(objKey), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new ProfileRealmProxy();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }

        // update overwrites the matched row from object and returns its proxy. insert creates a
        // fresh row.
        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : insert(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Resolves column keys against the realm's actual schema for use by the accessors and by
     * copyOrUpdate.
     */
    public static ProfileColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ProfileColumnInfo(schemaInfo);
    }

    /**
     * Describes the schema this code expects: class "Profile" with 16 persisted properties and 1
     * computed property. These match the counts passed to the builder and the properties added
     * below.
     */
    public static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        final OsObjectSchemaInfo.Builder builder =
            new OsObjectSchemaInfo.Builder(
                "",
                "Profile",
                false,
                16,
                1
            );
        // id is the primary key (first flag true). It is not indexed and not required, so a null
        // id is allowed, which matches the findFirstNull lookup.
        builder.addPersistedProperty(
            "",
            "id",
            RealmFieldType.STRING,
            true,
            false,
            false
        );
        // This and the following string columns are plain nullable properties: not primary, not
        // indexed, not required.
        builder.addPersistedProperty(
            "",
            "accountId",
            RealmFieldType.STRING,
            false,
            false,
            false
        );
        builder.addPersistedProperty(
            "",
            "firstName",
            RealmFieldType.STRING,
            false,
            false,
            false
        );
        builder.addPersistedProperty(
            "",
            "lastName",
            RealmFieldType.STRING,
            false,
            false,
            false
        );
        builder.addPersistedProperty(
            "",
            "searchName",
            RealmFieldType.STRING,
            false,
            false,
            false
        );
        builder.addPersistedProperty(
            "",
            "searchLastName",
            RealmFieldType.STRING,
            false,
            false,
            false
        );
        builder.addPersistedProperty(
            "",
            "userName",
            RealmFieldType.STRING,
            false,
            false,
            false
        );
        builder.addPersistedProperty(
            "",
            "remoteAvatarUrl",
            RealmFieldType.STRING,
            false,
            false,
            false
        );
        builder.addPersistedProperty(
            "",
            "localAvatarUrl",
            RealmFieldType.STRING,
            false,
            false,
            false
        );
        builder.addPersistedProperty(
            "",
            "thumbnail",
            RealmFieldType.STRING,
            false,
            false,
            false
        );
        builder.addPersistedProperty(
            "",
            "state",
            RealmFieldType.STRING,
            false,
            false,
            false
        );
        builder.addPersistedProperty(
            "",
            "emojiStatus",
            RealmFieldType.STRING,
            false,
            false,
            false
        );
        builder.addPersistedProperty(
            "",
            "customStatus",
            RealmFieldType.STRING,
            false,
            false,
            false
        );
        builder.addPersistedProperty(
            "",
            "accountStatus",
            RealmFieldType.STRING,
            false,
            false,
            false
        );
        // The integer columns are required (last flag true), which matches the primitive long
        // accessors.
        builder.addPersistedProperty(
            "",
            "ttl",
            RealmFieldType.INTEGER,
            false,
            false,
            true
        );
        builder.addPersistedProperty(
            "",
            "lastOnline",
            RealmFieldType.INTEGER,
            false,
            false,
            true
        );
        // contacts is not stored. It is computed from Contact.profiles links that point at a
        // Profile.
        builder.addComputedLinkProperty(
            "contacts",
            "Contact",
            "profiles"
        );
        return builder.build();
    }

    /**
     * Binds a new proxy to an existing row by filling the shared context, constructing the proxy,
     * then clearing the context. Column info comes from the realm's schema, not from the caller.
     */
    public static ProfileRealmProxy newProxyFromRow(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(AccountProfile.class), false, Collections.<String> emptyList());
        final ProfileRealmProxy proxy = new ProfileRealmProxy();
        objectContext.clear();
        return proxy;
    }

    /**
     * Reads every field from newObject, including id, and writes them onto the existing object. It
     * returns realmObject, the managed proxy, not newObject.
     */
    public static AccountProfile update(Realm realm, ProfileColumnInfo columnInfo, AccountProfile realmObject, AccountProfile newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        final AccountProfile realmObjectSource = newObject;
        final Table table = realm.getTable(AccountProfile.class);
        final OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addString(columnInfo.idIndex, realmObjectSource.getUuid());
        builder.addString(columnInfo.accountIdIndex, realmObjectSource.getUserId());
        builder.addString(columnInfo.firstNameIndex, realmObjectSource.getFirstName());
        builder.addString(columnInfo.lastNameIndex, realmObjectSource.getLastName());
        builder.addString(columnInfo.searchNameIndex, realmObjectSource.getLowerUserId());
        builder.addString(columnInfo.searchLastNameIndex, realmObjectSource.getLowerFirstName());
        builder.addString(columnInfo.userNameIndex, realmObjectSource.getNickname());
        builder.addString(columnInfo.remoteAvatarUrlIndex, realmObjectSource.getStatusText());
        builder.addString(columnInfo.localAvatarUrlIndex, realmObjectSource.getPhone());
        builder.addString(columnInfo.thumbnailIndex, realmObjectSource.getBio());
        builder.addString(columnInfo.stateIndex, realmObjectSource.getUsername());
        builder.addString(columnInfo.emojiStatusIndex, realmObjectSource.getLowerLastName());
        builder.addString(columnInfo.customStatusIndex, realmObjectSource.getCustomStatus());
        builder.addString(columnInfo.accountStatusIndex, realmObjectSource.getState());
        builder.addInteger(columnInfo.ttlIndex, realmObjectSource.getLastActivityTime());
        builder.addInteger(columnInfo.lastOnlineIndex, realmObjectSource.getLastSeenTime());
        // Writes the collected values onto the existing object with this primary key instead of
        // creating a new row.
        builder.updateExistingTopLevelObject();
        return realmObject;
    }

    @Override
    public String toString() {
        // A deleted object or a closed realm yields "Invalid object" instead of letting the
        // getters throw.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Produces text such as Profile =
        // proxy[{id:p1},{accountId:null},...,{ttl:0},{lastOnline:0}]. Each label names the column
        // its getter reads, and null strings print as null.
        StringBuilder stringBuilder = new StringBuilder("Profile = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(getUuid() != null ? getUuid() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{accountId:");
        stringBuilder.append(getUserId() != null ? getUserId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{firstName:");
        stringBuilder.append(getFirstName() != null ? getFirstName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastName:");
        stringBuilder.append(getLastName() != null ? getLastName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{searchName:");
        stringBuilder.append(getLowerUserId() != null ? getLowerUserId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{searchLastName:");
        stringBuilder.append(getLowerFirstName() != null ? getLowerFirstName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{userName:");
        stringBuilder.append(getNickname() != null ? getNickname() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{remoteAvatarUrl:");
        stringBuilder.append(getStatusText() != null ? getStatusText() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{localAvatarUrl:");
        stringBuilder.append(getPhone() != null ? getPhone() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{thumbnail:");
        stringBuilder.append(getBio() != null ? getBio() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{state:");
        stringBuilder.append(getUsername() != null ? getUsername() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{emojiStatus:");
        stringBuilder.append(getLowerLastName() != null ? getLowerLastName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{customStatus:");
        stringBuilder.append(getCustomStatus() != null ? getCustomStatus() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{accountStatus:");
        stringBuilder.append(getState() != null ? getState() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ttl:");
        stringBuilder.append(getLastActivityTime());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastOnline:");
        stringBuilder.append(getLastSeenTime());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash depends only on realm path, table name and object key, the same identity that
        // equals compares, apart from version and frozen state.
        final String realmName = proxyState.getRealm().getPath();
        final String tableName = proxyState.getRow().getTable().getName();
        final long rowIndex = proxyState.getRow().getObjectKey();

        // Uses the standard 17/31 combination. The 64-bit key is folded to 32 bits: key 4294967297
        // gives 4294967297 ^ 1 = 4294967296, which casts to int 0.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Requires an exact class match, so a subclass instance or an unmanaged AccountProfile
        // never equals a proxy.
        if (ProfileRealmProxy.class != o.getClass()) return false;

        ProfileRealmProxy aProfile = (ProfileRealmProxy)o;

        final BaseRealm realm = this.proxyState.getRealm();
        final BaseRealm otherRealm = aProfile.proxyState.getRealm();
        final String path = realm.getPath();
        final String otherPath = otherRealm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        // A frozen and a live object, or objects from different realm versions, are unequal even
        // when they point at the same row.
        if (realm.isFrozen() != otherRealm.isFrozen()) return false;
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }

        String tableName = proxyState.getRow().getTable().getName();
        String otherTableName = aProfile.proxyState.getRow().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Last, the object keys must match within the same table.
        if (proxyState.getRow().getObjectKey() != aProfile.proxyState.getRow().getObjectKey()) return false;

        return true;
    }
}
