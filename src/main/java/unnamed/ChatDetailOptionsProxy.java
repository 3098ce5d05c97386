/*
 * Maps one ChatDetailOptions object onto a row of a Realm table with 31 persisted properties:
 * nullable strings, integers and doubles, three required scalars, one list of profiles and three
 * single links. A static schema description and a column-key holder tie property names to column
 * keys. Each proxy takes its realm, row, column keys and flags from the thread-local object
 * context when it is built. Getters read the row after a validity check; setters write through the
 * table while under construction and through the row afterwards. copyOrUpdate either builds a new
 * row via copy or rewrites the row found by detailId via update, sharing one identity cache.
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

public class ChatDetailOptionsProxy extends ChatDetailOptions implements
        RealmObjectProxy, ChatDetailOptionsRealmInterface {

    /**
     * Built once when the class loads; getExpectedObjectSchemaInfo hands out this same instance
     * instead of calling createExpectedObjectSchemaInfo again.
     */
    public static final OsObjectSchemaInfo EXPECTED_OBJECT_SCHEMA_INFO = createExpectedObjectSchemaInfo();

    /**
     * The order of properties here matches the order in ChatDetailOptionsColumnInfo and toString,
     * 31 in all. In each addPersistedProperty call the three booleans are primary key, indexed and
     * required: detailId is the only primary key, and callTime, video and hasAudio are the only
     * required properties, which is why their getters return primitives without a null check. The
     * relationship properties accounts, link, sms and wallet are declared through b, each given a
     * field type and a target name as a string.
     */
    public static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "ChatDetailOptions", false, 31, 0);
        builder.addPersistedProperty("", "detailId", RealmFieldType.STRING, true, false, false);
        builder.b("", "accounts", RealmFieldType.LIST, "Profile");
        builder.addPersistedProperty("", "pinnedMessageId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "name", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "lastName", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "username", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "phoneNumber", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "thumbUrl", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "localUrl", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "remoteUrl", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "remoteGifUrl", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "remoteThumbUrl", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "mimeType", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "callId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "callState", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "callType", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "waveForm", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "callDirection", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "duration", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "rotation", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "size", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "h", RealmFieldType.DOUBLE, false, false, false);
        builder.addPersistedProperty("", "w", RealmFieldType.DOUBLE, false, false, false);
        builder.addPersistedProperty("", "longitude", RealmFieldType.DOUBLE, false, false, false);
        builder.addPersistedProperty("", "latitude", RealmFieldType.DOUBLE, false, false, false);
        builder.b("", "link", RealmFieldType.OBJECT, "Link");
        builder.b("", "sms", RealmFieldType.OBJECT, "SMS");
        builder.b("", "wallet", RealmFieldType.OBJECT, "Wallet");
        builder.addPersistedProperty("", "callTime", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "video", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "hasAudio", RealmFieldType.BOOLEAN, false, false, true);
        return builder.build();
    }

    /**
     * Column keys looked up once from the schema; it is assigned in realm$injectObjectContext, and
     * every getter and setter passes one of its keys to the row or table.
     */
    public ChatDetailOptionsColumnInfo columnInfo;
    /**
     * Stays null until realm$injectObjectContext runs; that method returns early when this is
     * already set, so injecting twice keeps the first realm and row.
     */
    public ProxyState<ChatDetailOptions> proxyState;
    /**
     * Created by the first getAccounts call and returned unchanged by later calls, so every caller
     * of getAccounts on this proxy shares one RealmList object.
     */
    public RealmList<AccountProfile> accountsList;

    /**
     * Holds one column key per property, found by name in the ChatDetailOptions schema; copy,
     * update and every accessor read their keys from an instance of this class.
     */
    public static final class ChatDetailOptionsColumnInfo extends ColumnInfo {
        public long detailIdIndex;
        public long accountsIndex;
        public long pinnedMessageIdIndex;
        public long nameIndex;
        public long lastNameIndex;
        public long usernameIndex;
        public long phoneNumberIndex;
        public long thumbUrlIndex;
        public long localUrlIndex;
        public long remoteUrlIndex;
        public long remoteGifUrlIndex;
        public long remoteThumbUrlIndex;
        public long mimeTypeIndex;
        public long callIdIndex;
        public long callStateIndex;
        public long callTypeIndex;
        public long waveFormIndex;
        public long callDirectionIndex;
        public long durationIndex;
        public long rotationIndex;
        public long sizeIndex;
        public long hIndex;
        public long wIndex;
        public long longitudeIndex;
        public long latitudeIndex;
        public long linkIndex;
        public long smsIndex;
        public long walletIndex;
        public long callTimeIndex;
        public long videoIndex;
        public long hasAudioIndex;

        /**
         * Passes 31 to ColumnInfo, equal to the number of addColumnDetails calls below. Both name
         * arguments are the same string here because the Java-side and schema-side names agree; a
         * property missing from the schema would be caught by addColumnDetails, not here.
         */
        public ChatDetailOptionsColumnInfo(OsSchemaInfo schemaInfo) {
            super(31);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("ChatDetailOptions");
            this.detailIdIndex = addColumnDetails("detailId", "detailId", objectSchemaInfo);
            this.accountsIndex = addColumnDetails("accounts", "accounts", objectSchemaInfo);
            this.pinnedMessageIdIndex = addColumnDetails("pinnedMessageId", "pinnedMessageId", objectSchemaInfo);
            this.nameIndex = addColumnDetails("name", "name", objectSchemaInfo);
            this.lastNameIndex = addColumnDetails("lastName", "lastName", objectSchemaInfo);
            this.usernameIndex = addColumnDetails("username", "username", objectSchemaInfo);
            this.phoneNumberIndex = addColumnDetails("phoneNumber", "phoneNumber", objectSchemaInfo);
            this.thumbUrlIndex = addColumnDetails("thumbUrl", "thumbUrl", objectSchemaInfo);
            this.localUrlIndex = addColumnDetails("localUrl", "localUrl", objectSchemaInfo);
            this.remoteUrlIndex = addColumnDetails("remoteUrl", "remoteUrl", objectSchemaInfo);
            this.remoteGifUrlIndex = addColumnDetails("remoteGifUrl", "remoteGifUrl", objectSchemaInfo);
            this.remoteThumbUrlIndex = addColumnDetails("remoteThumbUrl", "remoteThumbUrl", objectSchemaInfo);
            this.mimeTypeIndex = addColumnDetails("mimeType", "mimeType", objectSchemaInfo);
            this.callIdIndex = addColumnDetails("callId", "callId", objectSchemaInfo);
            this.callStateIndex = addColumnDetails("callState", "callState", objectSchemaInfo);
            this.callTypeIndex = addColumnDetails("callType", "callType", objectSchemaInfo);
            this.waveFormIndex = addColumnDetails("waveForm", "waveForm", objectSchemaInfo);
            this.callDirectionIndex = addColumnDetails("callDirection", "callDirection", objectSchemaInfo);
            this.durationIndex = addColumnDetails("duration", "duration", objectSchemaInfo);
            this.rotationIndex = addColumnDetails("rotation", "rotation", objectSchemaInfo);
            this.sizeIndex = addColumnDetails("size", "size", objectSchemaInfo);
            this.hIndex = addColumnDetails("h", "h", objectSchemaInfo);
            this.wIndex = addColumnDetails("w", "w", objectSchemaInfo);
            this.longitudeIndex = addColumnDetails("longitude", "longitude", objectSchemaInfo);
            this.latitudeIndex = addColumnDetails("latitude", "latitude", objectSchemaInfo);
            this.linkIndex = addColumnDetails("link", "link", objectSchemaInfo);
            this.smsIndex = addColumnDetails("sms", "sms", objectSchemaInfo);
            this.walletIndex = addColumnDetails("wallet", "wallet", objectSchemaInfo);
            this.callTimeIndex = addColumnDetails("callTime", "callTime", objectSchemaInfo);
            this.videoIndex = addColumnDetails("video", "video", objectSchemaInfo);
            this.hasAudioIndex = addColumnDetails("hasAudio", "hasAudio", objectSchemaInfo);
        }

        /**
         * Both arguments are cast to this class, so a ColumnInfo of another model type fails with
         * ClassCastException. All 31 keys are copied; a new property needs a line here as well as
         * in the constructor and in createExpectedObjectSchemaInfo, or the copy keeps a stale key.
         */
        @Override
        public final void copyColumnInfo(ColumnInfo src, ColumnInfo dst) {
            final ChatDetailOptionsColumnInfo srcInfo = (ChatDetailOptionsColumnInfo) src;
            final ChatDetailOptionsColumnInfo dstInfo = (ChatDetailOptionsColumnInfo) dst;
            dstInfo.detailIdIndex = srcInfo.detailIdIndex;
            dstInfo.accountsIndex = srcInfo.accountsIndex;
            dstInfo.pinnedMessageIdIndex = srcInfo.pinnedMessageIdIndex;
            dstInfo.nameIndex = srcInfo.nameIndex;
            dstInfo.lastNameIndex = srcInfo.lastNameIndex;
            dstInfo.usernameIndex = srcInfo.usernameIndex;
            dstInfo.phoneNumberIndex = srcInfo.phoneNumberIndex;
            dstInfo.thumbUrlIndex = srcInfo.thumbUrlIndex;
            dstInfo.localUrlIndex = srcInfo.localUrlIndex;
            dstInfo.remoteUrlIndex = srcInfo.remoteUrlIndex;
            dstInfo.remoteGifUrlIndex = srcInfo.remoteGifUrlIndex;
            dstInfo.remoteThumbUrlIndex = srcInfo.remoteThumbUrlIndex;
            dstInfo.mimeTypeIndex = srcInfo.mimeTypeIndex;
            dstInfo.callIdIndex = srcInfo.callIdIndex;
            dstInfo.callStateIndex = srcInfo.callStateIndex;
            dstInfo.callTypeIndex = srcInfo.callTypeIndex;
            dstInfo.waveFormIndex = srcInfo.waveFormIndex;
            dstInfo.callDirectionIndex = srcInfo.callDirectionIndex;
            dstInfo.durationIndex = srcInfo.durationIndex;
            dstInfo.rotationIndex = srcInfo.rotationIndex;
            dstInfo.sizeIndex = srcInfo.sizeIndex;
            dstInfo.hIndex = srcInfo.hIndex;
            dstInfo.wIndex = srcInfo.wIndex;
            dstInfo.longitudeIndex = srcInfo.longitudeIndex;
            dstInfo.latitudeIndex = srcInfo.latitudeIndex;
            dstInfo.linkIndex = srcInfo.linkIndex;
            dstInfo.smsIndex = srcInfo.smsIndex;
            dstInfo.walletIndex = srcInfo.walletIndex;
            dstInfo.callTimeIndex = srcInfo.callTimeIndex;
            dstInfo.videoIndex = srcInfo.videoIndex;
            dstInfo.hasAudioIndex = srcInfo.hasAudioIndex;
        }
    }

    /**
     * By the time this body runs proxyState must already be non-null; newProxyFromRow and
     * copyOrUpdate fill the thread-local object context just before calling new so that the fields
     * are set through realm$injectObjectContext. Until setConstructionFinished runs,
     * isUnderConstruction is true and setters take their table path; afterwards they take the row
     * path with validity checks.
     */
    public ChatDetailOptionsProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Wraps an existing row in a fresh proxy: the thread-local context is filled with the realm,
     * the row, the schema's column info, acceptDefaultValue false and no excluded fields, the
     * proxy is constructed, and the context is cleared so the next construction on this thread
     * starts empty. copy uses it on the row that OsObjectBuilder has just created.
     */
    @SuppressWarnings("cast")
    public static ChatDetailOptionsProxy newProxyFromRow(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row,
                realm.getSchema().getColumnInfo(ChatDetailOptions.class), false, Collections.<String>emptyList());
        ChatDetailOptionsProxy obj = new ChatDetailOptionsProxy();
        objectContext.clear();
        return obj;
    }

    /**
     * Copies the five pieces of state from the thread-local object context into this proxy; the
     * early return keeps an already injected proxy bound to its first row. The context must have
     * been set on the same thread, since BaseRealm.objectContext is read with get().
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        this.columnInfo = (ChatDetailOptionsColumnInfo) objectContext.getColumnInfo();
        this.proxyState = new ProxyState<ChatDetailOptions>(this);
        proxyState.setRealm(objectContext.getRealm());
        proxyState.setRow(objectContext.getRow());
        proxyState.setAcceptDefaultValue(objectContext.getAcceptDefaultValue());
        proxyState.setExcludeFields(objectContext.getExcludeFields());
    }

    /**
     * The validity check comes before the read, so a closed realm or a call from another thread
     * fails in checkIfValid instead of touching the row. detailId is the primary key and is read
     * as a plain string column.
     */
    @Override
    @SuppressWarnings("cast")
    public String getDetailId() {
        proxyState.getRealm().checkIfValid();
        return (java.lang.String) proxyState.getRow().getString(columnInfo.detailIdIndex);
    }

    /**
     * The primary key can't be changed through this setter: under construction the value is
     * dropped without a write, and on a finished object the call always throws RealmException
     * after the validity check. detailId only reaches storage through OsObjectBuilder.addString in
     * copy and update.
     */
    @Override
    public void setId(String value) {
        if (proxyState.isUnderConstruction()) {
            // Primary Key, ignore.
        } else {
            proxyState.getRealm().checkIfValid();
            throw new RealmException("Primary key field 'detailId' cannot be changed after object was created.");
        }
    }

    /**
     * Reads the name column; setDisplayName is the setter that writes this same column.
     */
    @Override
    @SuppressWarnings("cast")
    public String getName() {
        proxyState.getRealm().checkIfValid();
        return (java.lang.String) proxyState.getRow().getString(columnInfo.nameIndex);
    }

    /**
     * Writes the name column. Under construction it returns at once when acceptDefaultValue is
     * false, as newProxyFromRow sets it; otherwise the table is written directly using the row's
     * object key with a final true argument. On a finished object the realm is checked and the
     * row's setNull or setString is used. A null value always becomes a stored null, never an
     * empty string.
     */
    @Override
    public void setDisplayName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.nameIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.nameIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.nameIndex);
            } else {
                proxyState.getRow().setString(columnInfo.nameIndex, value);
            }
        }
    }

    /**
     * The first call wraps the row's model list for the accounts column in a RealmList of
     * AccountProfile; later calls return that cached wrapper, so the list reflects the stored
     * links rather than a snapshot.
     */
    @Override
    public RealmList<AccountProfile> getAccounts() {
        proxyState.getRealm().checkIfValid();
        if (accountsList != null) {
            return accountsList;
        } else {
            OsList osList = proxyState.getRow().getModelList(columnInfo.accountsIndex);
            accountsList = new RealmList<AccountProfile>(AccountProfile.class, osList, proxyState.getRealm());
            return accountsList;
        }
    }

    /**
     * Under construction, acceptDefaultValue false or an excluded "accounts" field end the call
     * early. An unmanaged list is rebuilt: null items and managed items are kept as they are, and
     * each unmanaged item is replaced by its copyToRealm result, so every non-null entry has a row
     * key by the time it is linked. The construction branch then falls through to the shared write
     * below.
     */
    @Override
    public void setAccounts(RealmList<AccountProfile> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            if (proxyState.getExcludeFields().contains("accounts")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) this.proxyState.getRealm();
                final RealmList<AccountProfile> original = value;
                value = new RealmList<AccountProfile>();
                for (AccountProfile item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        // Both paths reach this point; the validity check runs before the model list for the
        // accounts column is fetched from the row.
        proxyState.getRealm().checkIfValid();
        OsList osList = proxyState.getRow().getModelList(columnInfo.accountsIndex);
        // When value's size equals the count from osList.d0(), each position i gets the row key of
        // value.get(i) through a0, in order. For example a stored list of three profiles and a new
        // list of three writes positions 0, 1 and 2 and calls nothing else on osList.
        if (value != null && value.size() == osList.d0()) {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                AccountProfile linkedObject = value.get(i);
                // checkValidObject runs on every item before its proxy state is read, so an item
                // that fails it stops the loop after the earlier positions were already written.
                this.proxyState.checkValidObject(linkedObject);
                osList.a0(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow().getObjectKey());
            }
        } else {
            // On this path N is called on the list first; a null value stops right after it, and
            // otherwise each item's row key is passed to m in list order. A list of sizes two
            // stored and three given takes this path.
            osList.N();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                AccountProfile linkedObject = value.get(i);
                this.proxyState.checkValidObject(linkedObject);
                osList.m(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow().getObjectKey());
            }
        }
    }

    /**
     * Reads the pinnedMessageId string column after the validity check; a stored null comes back
     * as null.
     */
    @Override
    @SuppressWarnings("cast")
    public String getPinnedMessageId() {
        proxyState.getRealm().checkIfValid();
        return (java.lang.String) proxyState.getRow().getString(columnInfo.pinnedMessageIdIndex);
    }

    /**
     * Same two-path write as setDisplayName, aimed at the pinnedMessageId column: table write with
     * the row's object key during construction, row write after a validity check once constructed.
     */
    @Override
    public void setPinnedMessageId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.pinnedMessageIdIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.pinnedMessageIdIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.pinnedMessageIdIndex);
            } else {
                proxyState.getRow().setString(columnInfo.pinnedMessageIdIndex, value);
            }
        }
    }

    /**
     * Reads the lastName string column; null is returned when the cell holds null.
     */
    @Override
    @SuppressWarnings("cast")
    public String getLastName() {
        proxyState.getRealm().checkIfValid();
        return (java.lang.String) proxyState.getRow().getString(columnInfo.lastNameIndex);
    }

    /**
     * Writes lastName; during construction the write is skipped when acceptDefaultValue is false,
     * and null maps to setNull on both paths.
     */
    @Override
    public void setLastName(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.lastNameIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.lastNameIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.lastNameIndex);
            } else {
                proxyState.getRow().setString(columnInfo.lastNameIndex, value);
            }
        }
    }

    /**
     * Reads the username string column from the bound row.
     */
    @Override
    @SuppressWarnings("cast")
    public String getUsername() {
        proxyState.getRealm().checkIfValid();
        return (java.lang.String) proxyState.getRow().getString(columnInfo.usernameIndex);
    }

    /**
     * Writes username through the table while under construction and through the row afterwards;
     * the finished path checks the realm before writing.
     */
    @Override
    public void setUsername(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.usernameIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.usernameIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.usernameIndex);
            } else {
                proxyState.getRow().setString(columnInfo.usernameIndex, value);
            }
        }
    }

    /**
     * Reads the phoneNumber string column as stored, with no formatting.
     */
    @Override
    @SuppressWarnings("cast")
    public String getPhoneNumber() {
        proxyState.getRealm().checkIfValid();
        return (java.lang.String) proxyState.getRow().getString(columnInfo.phoneNumberIndex);
    }

    /**
     * Writes phoneNumber; a null argument clears the cell through setNull instead of being passed
     * to setString.
     */
    @Override
    public void setPhoneNumber(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.phoneNumberIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.phoneNumberIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.phoneNumberIndex);
            } else {
                proxyState.getRow().setString(columnInfo.phoneNumberIndex, value);
            }
        }
    }

    /**
     * Reads the thumbUrl string column after confirming the realm is usable.
     */
    @Override
    @SuppressWarnings("cast")
    public String getThumbUrl() {
        proxyState.getRealm().checkIfValid();
        return (java.lang.String) proxyState.getRow().getString(columnInfo.thumbUrlIndex);
    }

    /**
     * Writes thumbUrl with the same construction-time and finished-object branches as the other
     * string setters.
     */
    @Override
    public void setThumbUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.thumbUrlIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.thumbUrlIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.thumbUrlIndex);
            } else {
                proxyState.getRow().setString(columnInfo.thumbUrlIndex, value);
            }
        }
    }

    /**
     * Reads the localUrl string column.
     */
    @Override
    @SuppressWarnings("cast")
    public String getLocalUrl() {
        proxyState.getRealm().checkIfValid();
        return (java.lang.String) proxyState.getRow().getString(columnInfo.localUrlIndex);
    }

    /**
     * Writes localUrl; nothing is written during construction unless acceptDefaultValue is true.
     */
    @Override
    public void setLocalUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.localUrlIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.localUrlIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.localUrlIndex);
            } else {
                proxyState.getRow().setString(columnInfo.localUrlIndex, value);
            }
        }
    }

    /**
     * Reads the remoteUrl string column.
     */
    @Override
    @SuppressWarnings("cast")
    public String getRemoteUrl() {
        proxyState.getRealm().checkIfValid();
        return (java.lang.String) proxyState.getRow().getString(columnInfo.remoteUrlIndex);
    }

    /**
     * Writes remoteUrl through the table or the row depending on isUnderConstruction, with null
     * handled by setNull.
     */
    @Override
    public void setRemoteUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.remoteUrlIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.remoteUrlIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.remoteUrlIndex);
            } else {
                proxyState.getRow().setString(columnInfo.remoteUrlIndex, value);
            }
        }
    }

    /**
     * Reads the remoteGifUrl string column.
     */
    @Override
    @SuppressWarnings("cast")
    public String getRemoteGifUrl() {
        proxyState.getRealm().checkIfValid();
        return (java.lang.String) proxyState.getRow().getString(columnInfo.remoteGifUrlIndex);
    }

    /**
     * Writes remoteGifUrl; the finished path calls checkIfValid before the row write so a closed
     * realm fails first.
     */
    @Override
    public void setRemoteGifUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.remoteGifUrlIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.remoteGifUrlIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.remoteGifUrlIndex);
            } else {
                proxyState.getRow().setString(columnInfo.remoteGifUrlIndex, value);
            }
        }
    }

    /**
     * Reads the remoteThumbUrl string column.
     */
    @Override
    @SuppressWarnings("cast")
    public String getRemoteThumbUrl() {
        proxyState.getRealm().checkIfValid();
        return (java.lang.String) proxyState.getRow().getString(columnInfo.remoteThumbUrlIndex);
    }

    /**
     * Writes remoteThumbUrl using the shared two-path pattern for nullable strings.
     */
    @Override
    public void setRemoteThumbUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.remoteThumbUrlIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.remoteThumbUrlIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.remoteThumbUrlIndex);
            } else {
                proxyState.getRow().setString(columnInfo.remoteThumbUrlIndex, value);
            }
        }
    }

    /**
     * Reads the mimeType string column as an uninterpreted string.
     */
    @Override
    @SuppressWarnings("cast")
    public String getMimeType() {
        proxyState.getRealm().checkIfValid();
        return (java.lang.String) proxyState.getRow().getString(columnInfo.mimeTypeIndex);
    }

    /**
     * Writes mimeType; null and non-null values take separate table or row calls.
     */
    @Override
    public void setMimeType(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.mimeTypeIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.mimeTypeIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.mimeTypeIndex);
            } else {
                proxyState.getRow().setString(columnInfo.mimeTypeIndex, value);
            }
        }
    }

    /**
     * Reads the callId string column.
     */
    @Override
    @SuppressWarnings("cast")
    public String getCallId() {
        proxyState.getRealm().checkIfValid();
        return (java.lang.String) proxyState.getRow().getString(columnInfo.callIdIndex);
    }

    /**
     * Writes callId; during construction the write goes through the table using the row's object
     * key.
     */
    @Override
    public void setCallId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.callIdIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.callIdIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.callIdIndex);
            } else {
                proxyState.getRow().setString(columnInfo.callIdIndex, value);
            }
        }
    }

    /**
     * Reads the callState string column; setStatus is the setter that writes it.
     */
    @Override
    @SuppressWarnings("cast")
    public String getCallState() {
        proxyState.getRealm().checkIfValid();
        return (java.lang.String) proxyState.getRow().getString(columnInfo.callStateIndex);
    }

    /**
     * Writes the callState column, the one getCallState reads, using the usual construction-time
     * and finished-object branches.
     */
    @Override
    public void setStatus(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.callStateIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.callStateIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.callStateIndex);
            } else {
                proxyState.getRow().setString(columnInfo.callStateIndex, value);
            }
        }
    }

    /**
     * Reads the callType string column; setMode writes this column.
     */
    @Override
    @SuppressWarnings("cast")
    public String getCallType() {
        proxyState.getRealm().checkIfValid();
        return (java.lang.String) proxyState.getRow().getString(columnInfo.callTypeIndex);
    }

    /**
     * Writes the callType column that getCallType reads; null clears it.
     */
    @Override
    public void setMode(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.callTypeIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.callTypeIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.callTypeIndex);
            } else {
                proxyState.getRow().setString(columnInfo.callTypeIndex, value);
            }
        }
    }

    /**
     * Reads the waveForm column as an opaque string; nothing here parses it.
     */
    @Override
    @SuppressWarnings("cast")
    public String getWaveForm() {
        proxyState.getRealm().checkIfValid();
        return (java.lang.String) proxyState.getRow().getString(columnInfo.waveFormIndex);
    }

    /**
     * Writes the waveForm column read by getWaveForm, through the table during construction and
     * the row afterwards.
     */
    @Override
    public void setWaveform(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.waveFormIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.waveFormIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.waveFormIndex);
            } else {
                proxyState.getRow().setString(columnInfo.waveFormIndex, value);
            }
        }
    }

    /**
     * Reads the callDirection string column; setDirection writes it.
     */
    @Override
    @SuppressWarnings("cast")
    public String getCallDirection() {
        proxyState.getRealm().checkIfValid();
        return (java.lang.String) proxyState.getRow().getString(columnInfo.callDirectionIndex);
    }

    /**
     * Writes the callDirection column that getCallDirection reads, with null stored as null.
     */
    @Override
    public void setDirection(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.callDirectionIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.callDirectionIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.callDirectionIndex);
            } else {
                proxyState.getRow().setString(columnInfo.callDirectionIndex, value);
            }
        }
    }

    /**
     * Nullable integer read: isNull is checked first so an empty cell returns null instead of a
     * number. The stored long is narrowed with an int cast, so 42 comes back as 42, while a stored
     * 3000000000 would wrap to -1294967296.
     */
    @Override
    @SuppressWarnings("cast")
    public Integer getDuration() {
        proxyState.getRealm().checkIfValid();
        if (proxyState.getRow().isNull(columnInfo.durationIndex)) {
            return null;
        }
        return (int) proxyState.getRow().getLong(columnInfo.durationIndex);
    }

    /**
     * The Integer is unboxed into setLong on both paths; null goes to setNull, so a null duration
     * is kept as null rather than turned into 0.
     */
    @Override
    public void setDuration(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.durationIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setLong(columnInfo.durationIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.durationIndex);
            } else {
                proxyState.getRow().setLong(columnInfo.durationIndex, value);
            }
        }
    }

    /**
     * Reads rotation as a nullable Integer, returning null for an empty cell and the int-cast long
     * otherwise.
     */
    @Override
    @SuppressWarnings("cast")
    public Integer getRotation() {
        proxyState.getRealm().checkIfValid();
        if (proxyState.getRow().isNull(columnInfo.rotationIndex)) {
            return null;
        }
        return (int) proxyState.getRow().getLong(columnInfo.rotationIndex);
    }

    /**
     * Writes rotation; a non-null Integer is widened to long for storage.
     */
    @Override
    public void setRotation(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.rotationIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setLong(columnInfo.rotationIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.rotationIndex);
            } else {
                proxyState.getRow().setLong(columnInfo.rotationIndex, value);
            }
        }
    }

    /**
     * Reads the size column as a nullable Integer; setCapacity is the setter for this column.
     */
    @Override
    @SuppressWarnings("cast")
    public Integer getSize2() {
        proxyState.getRealm().checkIfValid();
        if (proxyState.getRow().isNull(columnInfo.sizeIndex)) {
            return null;
        }
        return (int) proxyState.getRow().getLong(columnInfo.sizeIndex);
    }

    /**
     * Writes the size column that getSize2 reads, with null stored through setNull and numbers
     * through setLong.
     */
    @Override
    public void setCapacity(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.sizeIndex, row.getObjectKey(), true);
            } else {
                row.getTable().setLong(columnInfo.sizeIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.sizeIndex);
            } else {
                proxyState.getRow().setLong(columnInfo.sizeIndex, value);
            }
        }
    }

    /**
     * Nullable double read: isNull is checked before getDouble so an empty cell returns null;
     * otherwise the value is boxed.
     */
    @Override
    @SuppressWarnings("cast")
    public Double getH() {
        proxyState.getRealm().checkIfValid();
        if (proxyState.getRow().isNull(columnInfo.hIndex)) {
            return null;
        }
        return (double) proxyState.getRow().getDouble(columnInfo.hIndex);
    }

    /**
     * Writes the h column; during construction a non-null value goes to the table's A with the
     * row's object key, and after construction to the row's setDouble.
     */
    @Override
    public void setH(Double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.hIndex, row.getObjectKey(), true);
            } else {
                row.getTable().A(columnInfo.hIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.hIndex);
            } else {
                proxyState.getRow().setDouble(columnInfo.hIndex, value);
            }
        }
    }

    /**
     * Reads the w column as a nullable Double.
     */
    @Override
    @SuppressWarnings("cast")
    public Double getW() {
        proxyState.getRealm().checkIfValid();
        if (proxyState.getRow().isNull(columnInfo.wIndex)) {
            return null;
        }
        return (double) proxyState.getRow().getDouble(columnInfo.wIndex);
    }

    /**
     * Writes the w column, using A on the table under construction and setDouble on the row
     * afterwards; null uses setNull on both.
     */
    @Override
    public void setW(Double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.wIndex, row.getObjectKey(), true);
            } else {
                row.getTable().A(columnInfo.wIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.wIndex);
            } else {
                proxyState.getRow().setDouble(columnInfo.wIndex, value);
            }
        }
    }

    /**
     * Reads longitude as a nullable Double with no range check.
     */
    @Override
    @SuppressWarnings("cast")
    public Double getLongitude() {
        proxyState.getRealm().checkIfValid();
        if (proxyState.getRow().isNull(columnInfo.longitudeIndex)) {
            return null;
        }
        return (double) proxyState.getRow().getDouble(columnInfo.longitudeIndex);
    }

    /**
     * Writes longitude; no range is enforced, so any double including NaN is passed on unchanged.
     */
    @Override
    public void setLongitude(Double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.longitudeIndex, row.getObjectKey(), true);
            } else {
                row.getTable().A(columnInfo.longitudeIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.longitudeIndex);
            } else {
                proxyState.getRow().setDouble(columnInfo.longitudeIndex, value);
            }
        }
    }

    /**
     * Reads latitude as a nullable Double.
     */
    @Override
    @SuppressWarnings("cast")
    public Double getLatitude() {
        proxyState.getRealm().checkIfValid();
        if (proxyState.getRow().isNull(columnInfo.latitudeIndex)) {
            return null;
        }
        return (double) proxyState.getRow().getDouble(columnInfo.latitudeIndex);
    }

    /**
     * Writes latitude through A during construction and setDouble afterwards.
     */
    @Override
    public void setLatitude(Double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.getTable().setNull(columnInfo.latitudeIndex, row.getObjectKey(), true);
            } else {
                row.getTable().A(columnInfo.latitudeIndex, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().setNull(columnInfo.latitudeIndex);
            } else {
                proxyState.getRow().setDouble(columnInfo.latitudeIndex, value);
            }
        }
    }

    /**
     * An unset link returns null; otherwise the realm builds a ProfileRecord proxy for the linked
     * row key, with acceptDefaultValue false and no excluded fields. Each call returns a new proxy
     * object, so two calls give equal but not identical results.
     */
    @Override
    public ProfileRecord getSms() {
        proxyState.getRealm().checkIfValid();
        if (proxyState.getRow().isNullLink(columnInfo.smsIndex)) {
            return null;
        }
        return proxyState.getRealm().get(ProfileRecord.class, proxyState.getRow().getLink(columnInfo.smsIndex), false, Collections.<String>emptyList());
    }

    /**
     * The realm is cast to Realm before any branch. Under construction the call returns early when
     * defaults are off or "sms" is excluded, and an unmanaged value is first copied with
     * copyToRealm so it has a row key. A null value clears the link with nullifyLink; otherwise
     * checkValidObject runs before the target's key is stored, through the table's B during
     * construction or the row's setLink afterwards.
     */
    @Override
    public void setSms(ProfileRecord value) {
        final Realm realm = (Realm) this.proxyState.getRealm();
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            if (proxyState.getExcludeFields().contains("sms")) {
                return;
            }
            if (value != null && !RealmObject.isManaged(value)) {
                value = realm.copyToRealm(value);
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.nullifyLink(columnInfo.smsIndex);
            } else {
                this.proxyState.checkValidObject(value);
                row.getTable().B(columnInfo.smsIndex, row.getObjectKey(), ((RealmObjectProxy) value).realmGet$proxyState().getRow().getObjectKey(), true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().nullifyLink(columnInfo.smsIndex);
            } else {
                this.proxyState.checkValidObject(value);
                proxyState.getRow().setLink(columnInfo.smsIndex, ((RealmObjectProxy) value).realmGet$proxyState().getRow().getObjectKey());
            }
        }
    }

    /**
     * Follows the link column to a Link proxy, or returns null when no link is stored.
     */
    @Override
    public Link getLink2() {
        proxyState.getRealm().checkIfValid();
        if (proxyState.getRow().isNullLink(columnInfo.linkIndex)) {
            return null;
        }
        return proxyState.getRealm().get(Link.class, proxyState.getRow().getLink(columnInfo.linkIndex), false, Collections.<String>emptyList());
    }

    /**
     * Same flow as setSms for the link column: skip on defaults off or "link" excluded, copy an
     * unmanaged target into the realm, then store or clear the target's row key.
     */
    @Override
    public void setLink2(Link value) {
        final Realm realm = (Realm) this.proxyState.getRealm();
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            if (proxyState.getExcludeFields().contains("link")) {
                return;
            }
            if (value != null && !RealmObject.isManaged(value)) {
                value = realm.copyToRealm(value);
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.nullifyLink(columnInfo.linkIndex);
            } else {
                this.proxyState.checkValidObject(value);
                row.getTable().B(columnInfo.linkIndex, row.getObjectKey(), ((RealmObjectProxy) value).realmGet$proxyState().getRow().getObjectKey(), true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().nullifyLink(columnInfo.linkIndex);
            } else {
                this.proxyState.checkValidObject(value);
                proxyState.getRow().setLink(columnInfo.linkIndex, ((RealmObjectProxy) value).realmGet$proxyState().getRow().getObjectKey());
            }
        }
    }

    /**
     * Follows the wallet link to a SessionRecord proxy, returning null for an empty link.
     */
    @Override
    public SessionRecord getWallet() {
        proxyState.getRealm().checkIfValid();
        if (proxyState.getRow().isNullLink(columnInfo.walletIndex)) {
            return null;
        }
        return proxyState.getRealm().get(SessionRecord.class, proxyState.getRow().getLink(columnInfo.walletIndex), false, Collections.<String>emptyList());
    }

    /**
     * Same flow as setSms for the wallet column; an unmanaged SessionRecord is copied into the
     * realm during construction before its row key is stored.
     */
    public void setWallet(SessionRecord value) {
        final Realm realm = (Realm) this.proxyState.getRealm();
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            if (proxyState.getExcludeFields().contains("wallet")) {
                return;
            }
            if (value != null && !RealmObject.isManaged(value)) {
                value = realm.copyToRealm(value);
            }
            Row row = proxyState.getRow();
            if (value == null) {
                row.nullifyLink(columnInfo.walletIndex);
            } else {
                this.proxyState.checkValidObject(value);
                row.getTable().B(columnInfo.walletIndex, row.getObjectKey(), ((RealmObjectProxy) value).realmGet$proxyState().getRow().getObjectKey(), true);
            }
        } else {
            proxyState.getRealm().checkIfValid();
            if (value == null) {
                proxyState.getRow().nullifyLink(columnInfo.walletIndex);
            } else {
                this.proxyState.checkValidObject(value);
                proxyState.getRow().setLink(columnInfo.walletIndex, ((RealmObjectProxy) value).realmGet$proxyState().getRow().getObjectKey());
            }
        }
    }

    /**
     * callTime is required, so there is no null check and the stored long is returned as is.
     */
    @Override
    @SuppressWarnings("cast")
    public long getCallTime() {
        proxyState.getRealm().checkIfValid();
        return (long) proxyState.getRow().getLong(columnInfo.callTimeIndex);
    }

    /**
     * Takes a primitive long, so there is no null branch; during construction it writes through
     * the table only when acceptDefaultValue is true.
     */
    @Override
    public void setCallTime(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            row.getTable().setLong(columnInfo.callTimeIndex, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm().checkIfValid();
            proxyState.getRow().setLong(columnInfo.callTimeIndex, value);
        }
    }

    /**
     * video is a required boolean read straight from the row after the validity check.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean isVideo() {
        proxyState.getRealm().checkIfValid();
        return (boolean) proxyState.getRow().getBoolean(columnInfo.videoIndex);
    }

    /**
     * Writes video through the table's z during construction and the row's setBoolean afterwards.
     */
    @Override
    public void setVideo(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            row.getTable().z(columnInfo.videoIndex, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm().checkIfValid();
            proxyState.getRow().setBoolean(columnInfo.videoIndex, value);
        }
    }

    /**
     * hasAudio is a required boolean, read without a null check.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean isHasAudio() {
        proxyState.getRealm().checkIfValid();
        return (boolean) proxyState.getRow().getBoolean(columnInfo.hasAudioIndex);
    }

    /**
     * Writes hasAudio with the same z or setBoolean split as setVideo.
     */
    @Override
    public void setHasAudio(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue()) {
                return;
            }
            Row row = proxyState.getRow();
            row.getTable().z(columnInfo.hasAudioIndex, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm().checkIfValid();
            proxyState.getRow().setBoolean(columnInfo.hasAudioIndex, value);
        }
    }

    /**
     * Exposes the proxy state; the setters here use it on linked objects to read their row keys,
     * and copyOrUpdate uses it to find the realm an object belongs to.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Builds a fresh set of column keys from the given schema each time it is called; nothing is
     * cached here.
     */
    public static ChatDetailOptionsColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ChatDetailOptionsColumnInfo(schemaInfo);
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return EXPECTED_OBJECT_SCHEMA_INFO;
    }

    /**
     * Returns a managed ChatDetailOptions for the given object. A non-frozen proxy bound to a
     * realm on the same thread and path is returned unchanged; one from another thread throws
     * IllegalArgumentException. Otherwise the cache is checked, then with update true the row is
     * looked up by detailId. A found row is wrapped and rewritten by update; in every other case,
     * including update true with no match, copy builds a new row.
     */
    public static ChatDetailOptions copyOrUpdate(Realm realm, ChatDetailOptionsColumnInfo columnInfo, ChatDetailOptions object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Frozen objects skip this block entirely, so even a frozen object from this same realm
        // goes on to be copied instead of returned.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm() != null) {
                final BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm();
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps source objects to managed proxies made earlier in the same call tree, so
        // an object reached twice through links is copied only once.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (ChatDetailOptions) cachedRealmObject;
        }

        ChatDetailOptionsProxy realmObject = null;
        boolean canUpdate;
        if (update) {
            // Look up an existing row by primary key so it can be updated in place.
            Table table = realm.getTable(ChatDetailOptions.class);
            long pkColumnKey = columnInfo.detailIdIndex;
            String value = object.getDetailId();
            long objKey;
            // A null primary key is searched with findFirstNull and a non-null one with
            // findFirstString; -1 from either means no row holds that key.
            if (value == null) {
                objKey = table.findFirstNull(pkColumnKey);
            } else {
                objKey = table.findFirstString(pkColumnKey, value);
            }
            if (objKey == -1L) {
                canUpdate = false;
            } else {
                // The try/finally clears the thread-local context even if construction fails, so a
                // later proxy on this thread won't pick up this row. The new proxy is cached
                // before update runs so links back to this object resolve to it.
                try {
                    objectContext.set(realm, table.getUncheckedRow(objKey), columnInfo, false, Collections.<String>emptyList());
                    realmObject = new ChatDetailOptionsProxy();
                    cache.put(object, realmObject);
                } finally {
                    objectContext.clear();
                }
                canUpdate = update;
            }
        } else {
            canUpdate = update;
        }

        // canUpdate is true only when update was asked for and a row with this detailId exists;
        // for example update true with an unknown key goes to copy.
        return canUpdate
                ? update(realm, columnInfo, realmObject, object, cache, flags)
                : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Builds a new row: all scalar columns are set on an OsObjectBuilder, the row is created and
     * wrapped, the proxy is cached, and only then are accounts, link, sms and wallet set on the
     * managed copy. Setting relationships after caching lets cycles back to this object find the
     * cached proxy instead of recursing.
     */
    public static ChatDetailOptions copy(Realm realm, ChatDetailOptionsColumnInfo columnInfo, ChatDetailOptions newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (ChatDetailOptions) cachedRealmObject;
        }

        Table table = realm.getTable(ChatDetailOptions.class);
        // The builder collects values keyed by column and creates the row in one step at
        // createNewObject, so the primary key and required columns are present when the row
        // appears; the flags are passed through to it.
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addString(columnInfo.detailIdIndex, newObject.getDetailId());
        builder.addString(columnInfo.pinnedMessageIdIndex, newObject.getPinnedMessageId());
        builder.addString(columnInfo.nameIndex, newObject.getName());
        builder.addString(columnInfo.lastNameIndex, newObject.getLastName());
        builder.addString(columnInfo.usernameIndex, newObject.getUsername());
        builder.addString(columnInfo.phoneNumberIndex, newObject.getPhoneNumber());
        builder.addString(columnInfo.thumbUrlIndex, newObject.getThumbUrl());
        builder.addString(columnInfo.localUrlIndex, newObject.getLocalUrl());
        builder.addString(columnInfo.remoteUrlIndex, newObject.getRemoteUrl());
        builder.addString(columnInfo.remoteGifUrlIndex, newObject.getRemoteGifUrl());
        builder.addString(columnInfo.remoteThumbUrlIndex, newObject.getRemoteThumbUrl());
        builder.addString(columnInfo.mimeTypeIndex, newObject.getMimeType());
        builder.addString(columnInfo.callIdIndex, newObject.getCallId());
        builder.addString(columnInfo.callStateIndex, newObject.getCallState());
        builder.addString(columnInfo.callTypeIndex, newObject.getCallType());
        builder.addString(columnInfo.waveFormIndex, newObject.getWaveForm());
        builder.addString(columnInfo.callDirectionIndex, newObject.getCallDirection());
        // The nullable Integer columns go through X0 and the nullable Double columns through T0,
        // each with the value read from the source object.
        builder.X0(columnInfo.durationIndex, newObject.getDuration());
        builder.X0(columnInfo.rotationIndex, newObject.getRotation());
        builder.X0(columnInfo.sizeIndex, newObject.getSize2());
        builder.T0(columnInfo.hIndex, newObject.getH());
        builder.T0(columnInfo.wIndex, newObject.getW());
        builder.T0(columnInfo.longitudeIndex, newObject.getLongitude());
        builder.T0(columnInfo.latitudeIndex, newObject.getLatitude());
        builder.addInteger(columnInfo.callTimeIndex, newObject.getCallTime());
        builder.S0(columnInfo.videoIndex, newObject.isVideo());
        builder.S0(columnInfo.hasAudioIndex, newObject.isHasAudio());

        // newProxyFromRow sets acceptDefaultValue false, but the relationship setters below run on
        // a finished proxy and so take their row paths, not the skipped construction path.
        ChatDetailOptionsProxy managedCopy = newProxyFromRow(realm, builder.createNewObject());
        cache.put(newObject, managedCopy);

        RealmList<AccountProfile> accountsList = newObject.getAccounts();
        if (accountsList != null) {
            RealmList<AccountProfile> accountsRealmList = managedCopy.getAccounts();
            // The managed list is cleared before filling, so the result holds exactly the source's
            // entries in source order, duplicates included.
            accountsRealmList.clear();
            for (int i = 0; i < accountsList.size(); i++) {
                AccountProfile accountsItem = accountsList.get(i);
                // Each item is taken from the cache when already copied in this call tree;
                // otherwise ProfileRealmProxy.copyOrUpdate makes or reuses its managed row with
                // the same update flag.
                AccountProfile cacheaccountsItem = (AccountProfile) cache.get(accountsItem);
                if (cacheaccountsItem != null) {
                    accountsRealmList.add(cacheaccountsItem);
                } else {
                    accountsRealmList.add(ProfileRealmProxy.copyOrUpdate(realm, (ProfileRealmProxy.ProfileColumnInfo) realm.getSchema().getColumnInfo(AccountProfile.class), accountsItem, update, cache, flags));
                }
            }
        }

        // A null source link clears the link column; a cached target is reused; otherwise
        // LinkRealmProxy.copyOrUpdate supplies the managed target.
        Link linkObj = newObject.getLink2();
        if (linkObj == null) {
            managedCopy.setLink2(null);
        } else {
            Link cachelinkObj = (Link) cache.get(linkObj);
            if (cachelinkObj != null) {
                managedCopy.setLink2(cachelinkObj);
            } else {
                managedCopy.setLink2(LinkRealmProxy.copyOrUpdate(realm, (LinkRealmProxy.LinkColumnInfo) realm.getSchema().getColumnInfo(Link.class), linkObj, update, cache, flags));
            }
        }

        // sms follows the same null, cached, new order as link, but a target not in the cache goes
        // through SMSRealmProxy.copy rather than copyOrUpdate.
        ProfileRecord smsObj = newObject.getSms();
        if (smsObj == null) {
            managedCopy.setSms(null);
        } else {
            ProfileRecord cachesmsObj = (ProfileRecord) cache.get(smsObj);
            if (cachesmsObj != null) {
                managedCopy.setSms(cachesmsObj);
            } else {
                managedCopy.setSms(SMSRealmProxy.copy(realm, (SMSRealmProxy.SMSColumnInfo) realm.getSchema().getColumnInfo(ProfileRecord.class), smsObj, update, cache, flags));
            }
        }

        // wallet is handled like sms, with an uncached target passed to WalletRealmProxy.copy.
        SessionRecord walletObj = newObject.getWallet();
        if (walletObj == null) {
            managedCopy.setWallet(null);
        } else {
            SessionRecord cachewalletObj = (SessionRecord) cache.get(walletObj);
            if (cachewalletObj != null) {
                managedCopy.setWallet(cachewalletObj);
            } else {
                managedCopy.setWallet(WalletRealmProxy.copy(realm, (WalletRealmProxy.WalletColumnInfo) realm.getSchema().getColumnInfo(SessionRecord.class), walletObj, update, cache, flags));
            }
        }
        return managedCopy;
    }

    /**
     * Rewrites the existing row that realmObject wraps with every property of newObject, including
     * detailId, the accounts list and all three links, then returns realmObject itself. Related
     * objects are resolved from the cache first and otherwise copied with update true, so nested
     * objects with primary keys can be updated too.
     */
    @SuppressWarnings("cast")
    public static ChatDetailOptions update(Realm realm, ChatDetailOptionsColumnInfo columnInfo, ChatDetailOptions realmObject, ChatDetailOptions newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        final ChatDetailOptions realmObjectSource = newObject;
        Table table = realm.getTable(ChatDetailOptions.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        // realmObjectSource is the plain source object; each value is read through the
        // ChatDetailOptionsRealmInterface view of it.
        builder.addString(columnInfo.detailIdIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).getDetailId());

        // The accounts list is rebuilt into a new unmanaged RealmList holding managed items, then
        // given to the builder with d1; a null source list is given as an empty RealmList instead.
        RealmList<AccountProfile> accountsList = ((ChatDetailOptionsRealmInterface) realmObjectSource).getAccounts();
        if (accountsList != null) {
            RealmList<AccountProfile> accountsRealmList = new RealmList<AccountProfile>();
            for (int i = 0; i < accountsList.size(); i++) {
                AccountProfile accountsItem = accountsList.get(i);
                AccountProfile cachechatsItem = (AccountProfile) cache.get(accountsItem);
                if (cachechatsItem != null) {
                    accountsRealmList.add(cachechatsItem);
                } else {
                    accountsRealmList.add(ProfileRealmProxy.copyOrUpdate(realm, (ProfileRealmProxy.ProfileColumnInfo) realm.getSchema().getColumnInfo(AccountProfile.class), accountsItem, true, cache, flags));
                }
            }
            builder.d1(columnInfo.accountsIndex, accountsRealmList);
        } else {
            builder.d1(columnInfo.accountsIndex, new RealmList<AccountProfile>());
        }

        builder.addString(columnInfo.pinnedMessageIdIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).getPinnedMessageId());
        builder.addString(columnInfo.nameIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).getName());
        builder.addString(columnInfo.lastNameIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).getLastName());
        builder.addString(columnInfo.usernameIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).getUsername());
        builder.addString(columnInfo.phoneNumberIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).getPhoneNumber());
        builder.addString(columnInfo.thumbUrlIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).getThumbUrl());
        builder.addString(columnInfo.localUrlIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).getLocalUrl());
        builder.addString(columnInfo.remoteUrlIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).getRemoteUrl());
        builder.addString(columnInfo.remoteGifUrlIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).getRemoteGifUrl());
        builder.addString(columnInfo.remoteThumbUrlIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).getRemoteThumbUrl());
        builder.addString(columnInfo.mimeTypeIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).getMimeType());
        builder.addString(columnInfo.callIdIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).getCallId());
        builder.addString(columnInfo.callStateIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).getCallState());
        builder.addString(columnInfo.callTypeIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).getCallType());
        builder.addString(columnInfo.waveFormIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).getWaveForm());
        builder.addString(columnInfo.callDirectionIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).getCallDirection());
        builder.X0(columnInfo.durationIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).getDuration());
        builder.X0(columnInfo.rotationIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).getRotation());
        builder.X0(columnInfo.sizeIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).getSize2());
        builder.T0(columnInfo.hIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).getH());
        builder.T0(columnInfo.wIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).getW());
        builder.T0(columnInfo.longitudeIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).getLongitude());
        builder.T0(columnInfo.latitudeIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).getLatitude());

        // For each link a null source is passed to b1 with the column key, and a present target,
        // cached or freshly copied, is passed to c1.
        Link linkObj = ((ChatDetailOptionsRealmInterface) realmObjectSource).getLink2();
        if (linkObj == null) {
            builder.b1(columnInfo.linkIndex);
        } else {
            Link cachelinkObj = (Link) cache.get(linkObj);
            if (cachelinkObj != null) {
                builder.c1(columnInfo.linkIndex, cachelinkObj);
            } else {
                builder.c1(columnInfo.linkIndex, LinkRealmProxy.copyOrUpdate(realm, (LinkRealmProxy.LinkColumnInfo) realm.getSchema().getColumnInfo(Link.class), linkObj, true, cache, flags));
            }
        }
        ProfileRecord smsObj = ((ChatDetailOptionsRealmInterface) realmObjectSource).getSms();
        if (smsObj == null) {
            builder.b1(columnInfo.smsIndex);
        } else {
            ProfileRecord cachesmsObj = (ProfileRecord) cache.get(smsObj);
            if (cachesmsObj != null) {
                builder.c1(columnInfo.smsIndex, cachesmsObj);
            } else {
                builder.c1(columnInfo.smsIndex, SMSRealmProxy.copy(realm, (SMSRealmProxy.SMSColumnInfo) realm.getSchema().getColumnInfo(ProfileRecord.class), smsObj, true, cache, flags));
            }
        }
        SessionRecord walletObj = ((ChatDetailOptionsRealmInterface) realmObjectSource).getWallet();
        if (walletObj == null) {
            builder.b1(columnInfo.walletIndex);
        } else {
            SessionRecord cachewalletObj = (SessionRecord) cache.get(walletObj);
            if (cachewalletObj != null) {
                builder.c1(columnInfo.walletIndex, cachewalletObj);
            } else {
                builder.c1(columnInfo.walletIndex, WalletRealmProxy.copy(realm, (WalletRealmProxy.WalletColumnInfo) realm.getSchema().getColumnInfo(SessionRecord.class), walletObj, true, cache, flags));
            }
        }
        builder.addInteger(columnInfo.callTimeIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).getCallTime());
        builder.S0(columnInfo.videoIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).isVideo());
        builder.S0(columnInfo.hasAudioIndex, ((ChatDetailOptionsRealmInterface) realmObjectSource).isHasAudio());
        // Nothing reaches the row until updateExistingTopLevelObject runs with all the values
        // collected above.
        builder.updateExistingTopLevelObject();
        // The proxy passed in is returned, already bound to the rewritten row; no new proxy is
        // made here.
        return realmObject;
    }

    /**
     * An invalid object returns "Invalid object" without touching the row. Otherwise each property
     * appears as {name:value} in schema order inside "ChatDetailOptions = proxy[...]", with nulls
     * written as "null".
     */
    @Override
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("ChatDetailOptions = proxy[");
        stringBuilder.append("{detailId:");
        stringBuilder.append(getDetailId() != null ? getDetailId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{accounts:");
        // The list shows only its length, so three linked profiles print as RealmList<Profile>[3].
        stringBuilder.append("RealmList<Profile>[").append(getAccounts().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{pinnedMessageId:");
        stringBuilder.append(getPinnedMessageId() != null ? getPinnedMessageId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{name:");
        stringBuilder.append(getName() != null ? getName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastName:");
        stringBuilder.append(getLastName() != null ? getLastName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{username:");
        stringBuilder.append(getUsername() != null ? getUsername() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{phoneNumber:");
        stringBuilder.append(getPhoneNumber() != null ? getPhoneNumber() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{thumbUrl:");
        stringBuilder.append(getThumbUrl() != null ? getThumbUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{localUrl:");
        stringBuilder.append(getLocalUrl() != null ? getLocalUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{remoteUrl:");
        stringBuilder.append(getRemoteUrl() != null ? getRemoteUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{remoteGifUrl:");
        stringBuilder.append(getRemoteGifUrl() != null ? getRemoteGifUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{remoteThumbUrl:");
        stringBuilder.append(getRemoteThumbUrl() != null ? getRemoteThumbUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{mimeType:");
        stringBuilder.append(getMimeType() != null ? getMimeType() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{callId:");
        stringBuilder.append(getCallId() != null ? getCallId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{callState:");
        stringBuilder.append(getCallState() != null ? getCallState() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{callType:");
        stringBuilder.append(getCallType() != null ? getCallType() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{waveForm:");
        stringBuilder.append(getWaveForm() != null ? getWaveForm() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{callDirection:");
        stringBuilder.append(getCallDirection() != null ? getCallDirection() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{duration:");
        stringBuilder.append(getDuration() != null ? getDuration() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rotation:");
        stringBuilder.append(getRotation() != null ? getRotation() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{size:");
        stringBuilder.append(getSize2() != null ? getSize2() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{h:");
        stringBuilder.append(getH() != null ? getH() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{w:");
        stringBuilder.append(getW() != null ? getW() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{longitude:");
        stringBuilder.append(getLongitude() != null ? getLongitude() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{latitude:");
        stringBuilder.append(getLatitude() != null ? getLatitude() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{link:");
        // Links print only the fixed words Link, SMS or Wallet when set, never the linked object's
        // fields.
        stringBuilder.append(getLink2() != null ? "Link" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sms:");
        stringBuilder.append(getSms() != null ? "SMS" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{wallet:");
        stringBuilder.append(getWallet() != null ? "Wallet" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{callTime:");
        stringBuilder.append(getCallTime());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{video:");
        stringBuilder.append(isVideo());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{hasAudio:");
        stringBuilder.append(isHasAudio());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Combines realm path, table name and object key with the 17 and 31 multiplier scheme,
     * matching the fields equals compares. The key is folded by XOR of its high and low 32 bits;
     * for key 5 the fold is 5, and for key 4294967297 it is 4294967296, which the int cast turns
     * into 0.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm().getPath();
        String tableName = proxyState.getRow().getTable().getName();
        long rowIndex = proxyState.getRow().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they share realm path, frozen state, version ID, table name and
     * object key; field values are never compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class is compared exactly, so a plain unmanaged ChatDetailOptions never equals a
        // proxy even when every field matches.
        if (o == null || ChatDetailOptionsProxy.class != o.getClass()) return false;

        ChatDetailOptionsProxy aChatDetailOptions = (ChatDetailOptionsProxy) o;

        BaseRealm realm = proxyState.getRealm();
        BaseRealm otherRealm = aChatDetailOptions.proxyState.getRealm();
        String path = realm.getPath();
        String otherPath = otherRealm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        // A frozen and a live view of the same row are unequal, as are two views at different
        // realm versions.
        if (realm.isFrozen() != otherRealm.isFrozen()) {
            return false;
        }
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }
        String tableName = proxyState.getRow().getTable().getName();
        String otherTableName = aChatDetailOptions.proxyState.getRow().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The object key is compared last, after the checks showing both rows are in the same
        // table of the same realm version.
        if (proxyState.getRow().getObjectKey() != aChatDetailOptions.proxyState.getRow().getObjectKey())
            return false;

        return true;
    }
}
