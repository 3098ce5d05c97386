/*
 * Maps a chat entity onto one row of the Realm table named Chat. ChatColumnInfo resolves the 39
 * column indexes from the live schema, and ChatRealmProxy reads and writes its row through a
 * ProxyState that holds the Realm, the Row and the construction flags. A proxy takes that state
 * from the thread's BaseRealm.objectContext when it is built, so newProxyInstance and copyOrUpdate
 * set the context before calling the constructor and clear it afterwards. copyOrUpdate then
 * chooses between returning an object already in this Realm, overwriting the row with the same id
 * through update, or inserting a new row through copy. Both update and copy walk linked profiles,
 * messages and roles through their own proxy classes, sharing one cache.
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
 * Channel subclass whose accessors are redirected to a database row. It implements
 * RealmObjectProxy so the library and other proxies can reach its proxyState, and
 * ChatRealmInterface for the field accessors it overrides.
 */
@SuppressWarnings("all")
public class ChatRealmProxy extends Channel
    implements RealmObjectProxy, ChatRealmInterface {

    /**
     * Holds one column index per persisted Chat property. Each index is looked up by name in the
     * schema, so no accessor depends on the physical order of the columns. A proxy keeps the
     * instance it receives from the object context in its columnInfo field.
     */
    public static final class ChatColumnInfo extends ColumnInfo {
        /**
         * Column of the primary key. copyOrUpdate searches this column to find an existing row,
         * and setId refuses to change it once construction has finished.
         */
        public long idColumnIndex;
        public long channelIdColumnIndex;
        public long parentIdColumnIndex;
        public long titleColumnIndex;
        public long searchTitleColumnIndex;
        public long descColumnIndex;
        public long typeColumnIndex;
        public long thumbnailColumnIndex;
        public long localImageUrlColumnIndex;
        public long remoteImageUrlColumnIndex;
        public long soundColumnIndex;
        public long backgroundColumnIndex;
        public long draftColumnIndex;
        public long linkColumnIndex;
        /**
         * This and the next three indexes point at integer columns, which the schema marks as
         * required, so their getters return Java primitives.
         */
        public long recipientsCountColumnIndex;
        public long deliveryOptionColumnIndex;
        public long timeStampColumnIndex;
        public long snoozeTtlColumnIndex;
        /**
         * The eight boolean columns start here and run through historyForNewUsers.
         */
        public long nsfwColumnIndex;
        public long isPrivateColumnIndex;
        public long pinnedColumnIndex;
        public long unReadColumnIndex;
        public long kickedColumnIndex;
        public long activeColumnIndex;
        public long activeInServerColumnIndex;
        public long historyForNewUsersColumnIndex;
        public long notSendedSeenIdColumnIndex;
        public long myLastReadMsgIdColumnIndex;
        public long myLastReadMsgTsColumnIndex;
        public long myLastDeliveredMsgTsColumnIndex;
        public long lastReadMsgTsColumnIndex;
        public long lastDeliveredMsgTsColumnIndex;
        /**
         * The next three indexes are single-object link columns. They are read with isNullLink and
         * getLink rather than with a value getter.
         */
        public long ownerColumnIndex;
        public long pinnedMessageColumnIndex;
        public long lastMessageColumnIndex;
        /**
         * The last four indexes are list columns, opened as an OsList through getModelList.
         */
        public long messagesColumnIndex;
        public long recipientsColumnIndex;
        public long rolesColumnIndex;
        public long blackListColumnIndex;

        public ChatColumnInfo(OsSchemaInfo schemaInfo) {
            // The 39 passed to super matches the number of index fields and addColumnDetails calls
            // in this class. A column added to one place must be added to the others as well.
            super(39);
            // Looks the schema entry up as Chat, not as the Java class name Channel.
            // createExpectedObjectSchemaInfo declares the same table name.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("Chat");
            // Each call registers a column under its Java name and its stored name, which are
            // identical for every column here. The returned index is stored in the matching field
            // and used by all accessors.
            this.idColumnIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.channelIdColumnIndex = addColumnDetails("channelId", "channelId", objectSchemaInfo);
            this.parentIdColumnIndex = addColumnDetails("parentId", "parentId", objectSchemaInfo);
            this.titleColumnIndex = addColumnDetails("title", "title", objectSchemaInfo);
            this.searchTitleColumnIndex = addColumnDetails("searchTitle", "searchTitle", objectSchemaInfo);
            this.descColumnIndex = addColumnDetails("desc", "desc", objectSchemaInfo);
            this.typeColumnIndex = addColumnDetails("type", "type", objectSchemaInfo);
            this.thumbnailColumnIndex = addColumnDetails("thumbnail", "thumbnail", objectSchemaInfo);
            this.localImageUrlColumnIndex = addColumnDetails("localImageUrl", "localImageUrl", objectSchemaInfo);
            this.remoteImageUrlColumnIndex = addColumnDetails("remoteImageUrl", "remoteImageUrl", objectSchemaInfo);
            this.soundColumnIndex = addColumnDetails("sound", "sound", objectSchemaInfo);
            this.backgroundColumnIndex = addColumnDetails("background", "background", objectSchemaInfo);
            this.draftColumnIndex = addColumnDetails("draft", "draft", objectSchemaInfo);
            this.linkColumnIndex = addColumnDetails("link", "link", objectSchemaInfo);
            this.recipientsCountColumnIndex = addColumnDetails("recipientsCount", "recipientsCount", objectSchemaInfo);
            this.deliveryOptionColumnIndex = addColumnDetails("deliveryOption", "deliveryOption", objectSchemaInfo);
            this.timeStampColumnIndex = addColumnDetails("timeStamp", "timeStamp", objectSchemaInfo);
            this.snoozeTtlColumnIndex = addColumnDetails("snoozeTtl", "snoozeTtl", objectSchemaInfo);
            this.nsfwColumnIndex = addColumnDetails("nsfw", "nsfw", objectSchemaInfo);
            this.isPrivateColumnIndex = addColumnDetails("isPrivate", "isPrivate", objectSchemaInfo);
            this.pinnedColumnIndex = addColumnDetails("pinned", "pinned", objectSchemaInfo);
            this.unReadColumnIndex = addColumnDetails("unRead", "unRead", objectSchemaInfo);
            this.kickedColumnIndex = addColumnDetails("kicked", "kicked", objectSchemaInfo);
            this.activeColumnIndex = addColumnDetails("active", "active", objectSchemaInfo);
            this.activeInServerColumnIndex = addColumnDetails("activeInServer", "activeInServer", objectSchemaInfo);
            this.historyForNewUsersColumnIndex = addColumnDetails("historyForNewUsers", "historyForNewUsers", objectSchemaInfo);
            this.notSendedSeenIdColumnIndex = addColumnDetails("notSendedSeenId", "notSendedSeenId", objectSchemaInfo);
            this.myLastReadMsgIdColumnIndex = addColumnDetails("myLastReadMsgId", "myLastReadMsgId", objectSchemaInfo);
            this.myLastReadMsgTsColumnIndex = addColumnDetails("myLastReadMsgTs", "myLastReadMsgTs", objectSchemaInfo);
            this.myLastDeliveredMsgTsColumnIndex = addColumnDetails("myLastDeliveredMsgTs", "myLastDeliveredMsgTs", objectSchemaInfo);
            this.lastReadMsgTsColumnIndex = addColumnDetails("lastReadMsgTs", "lastReadMsgTs", objectSchemaInfo);
            this.lastDeliveredMsgTsColumnIndex = addColumnDetails("lastDeliveredMsgTs", "lastDeliveredMsgTs", objectSchemaInfo);
            this.ownerColumnIndex = addColumnDetails("owner", "owner", objectSchemaInfo);
            this.pinnedMessageColumnIndex = addColumnDetails("pinnedMessage", "pinnedMessage", objectSchemaInfo);
            this.lastMessageColumnIndex = addColumnDetails("lastMessage", "lastMessage", objectSchemaInfo);
            this.messagesColumnIndex = addColumnDetails("messages", "messages", objectSchemaInfo);
            this.recipientsColumnIndex = addColumnDetails("recipients", "recipients", objectSchemaInfo);
            this.rolesColumnIndex = addColumnDetails("roles", "roles", objectSchemaInfo);
            this.blackListColumnIndex = addColumnDetails("blackList", "blackList", objectSchemaInfo);
        }

        /**
         * Copies every index from src to dst, so an existing ChatColumnInfo can take over the
         * indexes of another. Both arguments must be ChatColumnInfo, or the casts throw
         * ClassCastException. A new index field left out here keeps its old value in dst.
         */
        @Override
        public final void copy(ColumnInfo src, ColumnInfo dst) {
            final ChatColumnInfo src2 = (ChatColumnInfo) src;
            final ChatColumnInfo dst2 = (ChatColumnInfo) dst;
            dst2.idColumnIndex = src2.idColumnIndex;
            dst2.channelIdColumnIndex = src2.channelIdColumnIndex;
            dst2.parentIdColumnIndex = src2.parentIdColumnIndex;
            dst2.titleColumnIndex = src2.titleColumnIndex;
            dst2.searchTitleColumnIndex = src2.searchTitleColumnIndex;
            dst2.descColumnIndex = src2.descColumnIndex;
            dst2.typeColumnIndex = src2.typeColumnIndex;
            dst2.thumbnailColumnIndex = src2.thumbnailColumnIndex;
            dst2.localImageUrlColumnIndex = src2.localImageUrlColumnIndex;
            dst2.remoteImageUrlColumnIndex = src2.remoteImageUrlColumnIndex;
            dst2.soundColumnIndex = src2.soundColumnIndex;
            dst2.backgroundColumnIndex = src2.backgroundColumnIndex;
            dst2.draftColumnIndex = src2.draftColumnIndex;
            dst2.linkColumnIndex = src2.linkColumnIndex;
            dst2.recipientsCountColumnIndex = src2.recipientsCountColumnIndex;
            dst2.deliveryOptionColumnIndex = src2.deliveryOptionColumnIndex;
            dst2.timeStampColumnIndex = src2.timeStampColumnIndex;
            dst2.snoozeTtlColumnIndex = src2.snoozeTtlColumnIndex;
            dst2.nsfwColumnIndex = src2.nsfwColumnIndex;
            dst2.isPrivateColumnIndex = src2.isPrivateColumnIndex;
            dst2.pinnedColumnIndex = src2.pinnedColumnIndex;
            dst2.unReadColumnIndex = src2.unReadColumnIndex;
            dst2.kickedColumnIndex = src2.kickedColumnIndex;
            dst2.activeColumnIndex = src2.activeColumnIndex;
            dst2.activeInServerColumnIndex = src2.activeInServerColumnIndex;
            dst2.historyForNewUsersColumnIndex = src2.historyForNewUsersColumnIndex;
            dst2.notSendedSeenIdColumnIndex = src2.notSendedSeenIdColumnIndex;
            dst2.myLastReadMsgIdColumnIndex = src2.myLastReadMsgIdColumnIndex;
            dst2.myLastReadMsgTsColumnIndex = src2.myLastReadMsgTsColumnIndex;
            dst2.myLastDeliveredMsgTsColumnIndex = src2.myLastDeliveredMsgTsColumnIndex;
            dst2.lastReadMsgTsColumnIndex = src2.lastReadMsgTsColumnIndex;
            dst2.lastDeliveredMsgTsColumnIndex = src2.lastDeliveredMsgTsColumnIndex;
            dst2.ownerColumnIndex = src2.ownerColumnIndex;
            dst2.pinnedMessageColumnIndex = src2.pinnedMessageColumnIndex;
            dst2.lastMessageColumnIndex = src2.lastMessageColumnIndex;
            dst2.messagesColumnIndex = src2.messagesColumnIndex;
            dst2.recipientsColumnIndex = src2.recipientsColumnIndex;
            dst2.rolesColumnIndex = src2.rolesColumnIndex;
            dst2.blackListColumnIndex = src2.blackListColumnIndex;
        }
    }

    /**
     * Built once, when the class is initialised, by createExpectedObjectSchemaInfo.
     * getExpectedObjectSchemaInfo hands out this same instance.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();
    /**
     * Filled by realm$injectObjectContext from the object context. Every accessor passes one of
     * its indexes to the row.
     */
    public ChatColumnInfo columnInfo;
    /**
     * Stays null until realm$injectObjectContext runs. Afterwards it holds the Realm, the Row, the
     * acceptDefaultValue flag and the excluded field names that the accessors consult.
     */
    public ProxyState<Channel> proxyState;
    /**
     * Created lazily by getMessages and returned on every later call, so all callers of that
     * getter share one RealmList over the column.
     */
    public RealmList<ChatMessage> messagesList;
    /**
     * Cached the same way by getRecipients. rolesList and blackListList below follow the same
     * pattern through their getters.
     */
    public RealmList<AccountProfile> recipientsList;
    public RealmList<AccountDetails> rolesList;
    public RealmList<AccountProfile> blackListList;

    /**
     * Ends the under-construction phase. From then on the setters write straight to the row and
     * setId always throws. proxyState is read here, so realm$injectObjectContext must already have
     * filled it while the thread's object context held this row. newProxyInstance and copyOrUpdate
     * arrange this by setting the context just before construction.
     */
    public ChatRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Binds this proxy to the realm, row and column info currently in the thread-local object
     * context. The early return keeps the first binding if the method is called again, so a later
     * context cannot move an existing proxy to another row.
     */
    @Override
    public void realm$injectObjectContext() {
        if (proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // The cast assumes the context carries a ChatColumnInfo. The two callers in this class
        // pass the Channel column info from the schema, or the ChatColumnInfo they were given.
        columnInfo = (ChatColumnInfo) context.getColumnInfo();
        // isUnderConstruction on this new state is what every setter tests. The constructor ends
        // that phase with setConstructionFinished.
        proxyState = new ProxyState<Channel>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // Both constructions in this class pass false. As a result, any setter call made while the
        // proxy is still under construction returns without writing.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        // The link and list setters check these names during construction. Both callers in this
        // class pass an empty list, so nothing is excluded for them.
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * checkIfValid runs before the read, so using a closed Realm or calling from another thread
     * fails before the row is touched. The id column is nullable in the schema, and copyOrUpdate
     * matches a null id with findFirstNull.
     */
    @Override
    @SuppressWarnings("cast")
    public String getId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.idColumnIndex);
    }

    /**
     * Never writes. While under construction the call is ignored, because copy already writes the
     * key through its OsObjectBuilder. After construction it checks the Realm and then always
     * throws RealmException, even when the new value equals the old one.
     */
    @Override
    public void setId(String value) {
        if (!proxyState.isUnderConstruction()) {
            proxyState.getRealm$realm().checkIfValid();
            throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
        }
    }

    /**
     * Returns the stored string, or null when the column holds null. The same holds for every
     * string getter below.
     */
    @Override
    @SuppressWarnings("cast")
    public String getChannelId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.channelIdColumnIndex);
    }

    /**
     * Has two write paths. During construction it writes only when acceptDefaultValue is set,
     * going through row.getTable() with the row's object key. Afterwards it checks the Realm and
     * writes through the Row. On both paths a null value goes to setNull instead of setString.
     */
    @Override
    public void setChannelId(String value) {
        if (proxyState.isUnderConstruction()) {
            // Both constructions in this class pass false for acceptDefaultValue, so this return
            // is the branch they reach.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                // The trailing true appears only on the Table path used during construction. The
                // Row calls below take no such argument.
                row.getTable().setNull(columnInfo.channelIdColumnIndex, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.channelIdColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        // The Realm check comes before either Row write, so a write on a closed Realm or from the
        // wrong thread throws without changing the row.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.channelIdColumnIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.channelIdColumnIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getParentId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.parentIdColumnIndex);
    }

    /**
     * Uses the same two paths as setChannelId, on the parentId column. A null parentId is stored
     * as null, not as an empty string.
     */
    @Override
    public void setParentId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.parentIdColumnIndex, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.parentIdColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.parentIdColumnIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.parentIdColumnIndex, value);
    }

    /**
     * A null title comes back as null. toString prints that case as the text null.
     */
    @Override
    @SuppressWarnings("cast")
    public String getTitle() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.titleColumnIndex);
    }

    /**
     * Writes only the title column. searchTitle has its own setter and column, so the two stay
     * different unless a caller sets both.
     */
    @Override
    public void setTitle(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.titleColumnIndex, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.titleColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.titleColumnIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.titleColumnIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getSearchTitle() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.searchTitleColumnIndex);
    }

    /**
     * Stores searchTitle with the same null handling and construction rules as the other string
     * setters. Nothing here derives it from title.
     */
    @Override
    public void setSearchTitle(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.searchTitleColumnIndex, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.searchTitleColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.searchTitleColumnIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.searchTitleColumnIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getDesc() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.descColumnIndex);
    }

    /**
     * Writes desc by the same two paths. A null value clears the column rather than being skipped.
     */
    @Override
    public void setDesc(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.descColumnIndex, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.descColumnIndex, row.getObjectKey(), value, true);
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
    @SuppressWarnings("cast")
    public String getType() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.typeColumnIndex);
    }

    /**
     * type is stored as a plain nullable string. This setter does not restrict its values.
     */
    @Override
    public void setType(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.typeColumnIndex, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.typeColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.typeColumnIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.typeColumnIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getThumbnail() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.thumbnailColumnIndex);
    }

    /**
     * Writes the thumbnail column. During construction it is ignored unless default values are
     * accepted.
     */
    @Override
    public void setThumbnail(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.thumbnailColumnIndex, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.thumbnailColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.thumbnailColumnIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.thumbnailColumnIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getLocalImageUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.localImageUrlColumnIndex);
    }

    /**
     * Stores localImageUrl independently of remoteImageUrl. Each has its own column and setter.
     */
    @Override
    public void setLocalImageUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.localImageUrlColumnIndex, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.localImageUrlColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.localImageUrlColumnIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.localImageUrlColumnIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getRemoteImageUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.remoteImageUrlColumnIndex);
    }

    /**
     * Writes remoteImageUrl by the same construction and post-construction paths as the other
     * string fields.
     */
    @Override
    public void setRemoteImageUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.remoteImageUrlColumnIndex, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.remoteImageUrlColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.remoteImageUrlColumnIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.remoteImageUrlColumnIndex, value);
    }

    /**
     * Reads the sound column, which copy and update fill through the builder from the source
     * object's getter.
     */
    @Override
    @SuppressWarnings("cast")
    public String getSound() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.soundColumnIndex);
    }

    /**
     * Reads the background column. Like sound, it is written by copy and update through the
     * builder.
     */
    @Override
    @SuppressWarnings("cast")
    public String getBackground() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.backgroundColumnIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public String getDraft() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.draftColumnIndex);
    }

    /**
     * Stores the draft text. Null clears the column.
     */
    @Override
    public void setDraft(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.draftColumnIndex, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.draftColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.draftColumnIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.draftColumnIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getLink() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.linkColumnIndex);
    }

    /**
     * Writes link as a string column. It is unrelated to the link-type columns owner,
     * pinnedMessage and lastMessage.
     */
    @Override
    public void setLink(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.linkColumnIndex, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.linkColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.linkColumnIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.linkColumnIndex, value);
    }

    /**
     * The column holds 64 bits, and the cast keeps only the low 32. A stored 4294967303 (2^32 + 7)
     * would read back as 7. Values written by setRecipientsCount always fit. The count has its own
     * column and is not derived from the recipients list.
     */
    @Override
    public int getRecipientsCount() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.recipientsCountColumnIndex);
    }

    /**
     * The int widens to long for setLong without loss. During construction the write is skipped
     * unless default values are accepted.
     */
    @Override
    public void setRecipientsCount(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.recipientsCountColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.recipientsCountColumnIndex, value);
    }

    /**
     * Narrowed to int with the same cast as getRecipientsCount.
     */
    @Override
    public int getDeliveryOption() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.deliveryOptionColumnIndex);
    }

    /**
     * Stores the int option widened to long, by the same two paths as the other integer setters.
     */
    @Override
    public void setDeliveryOption(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.deliveryOptionColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.deliveryOptionColumnIndex, value);
    }

    /**
     * The cast to long changes nothing. The column is required in the schema, so there is no null
     * case to handle.
     */
    @Override
    public long getTimeStamp() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.timeStampColumnIndex);
    }

    /**
     * The value is stored as given; no unit or range is checked here.
     */
    @Override
    public void setTimeStamp(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.timeStampColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.timeStampColumnIndex, value);
    }

    /**
     * Reads snoozeTtl as a raw long. This class does not compare it with timeStamp or with any
     * clock.
     */
    @Override
    public long getSnoozeTtl() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.snoozeTtlColumnIndex);
    }

    /**
     * Writes snoozeTtl unchanged, with the usual acceptDefaultValue check during construction.
     */
    @Override
    public void setSnoozeTtl(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.snoozeTtlColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.snoozeTtlColumnIndex, value);
    }

    /**
     * Boolean column marked required in the schema, so the getter returns a primitive with no null
     * case.
     */
    @Override
    public boolean isNsfw() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.nsfwColumnIndex);
    }

    /**
     * During construction the write goes through a call on the row's Table with the object key.
     * Afterwards it goes through Row.setBoolean, after the Realm check.
     */
    @Override
    public void setNsfw(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().z(columnInfo.nsfwColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.nsfwColumnIndex, value);
    }

    /**
     * Reads the column stored under the name isPrivate. The Java accessors are isPrivate and
     * setPrivate.
     */
    @Override
    public boolean isPrivate() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.isPrivateColumnIndex);
    }

    /**
     * Writes the isPrivate column, although the setter name drops the is prefix.
     */
    @Override
    public void setPrivate(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().z(columnInfo.isPrivateColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.isPrivateColumnIndex, value);
    }

    /**
     * Reads the pinned flag. It is stored apart from the pinnedMessage link, and nothing here
     * keeps the two consistent.
     */
    @Override
    public boolean isPinned() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.pinnedColumnIndex);
    }

    /**
     * Sets only the pinned flag. pinnedMessage is left unchanged.
     */
    @Override
    public void setPinned(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().z(columnInfo.pinnedColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.pinnedColumnIndex, value);
    }

    /**
     * unRead is a plain flag kept apart from the read timestamps and ids further down.
     */
    @Override
    public boolean isUnRead() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.unReadColumnIndex);
    }

    /**
     * Writes unRead by the same two paths as the other boolean setters.
     */
    @Override
    public void setUnRead(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().z(columnInfo.unReadColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.unReadColumnIndex, value);
    }

    /**
     * Reads the kicked flag stored for this chat row.
     */
    @Override
    public boolean isKicked() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.kickedColumnIndex);
    }

    /**
     * Writes kicked. Outside construction the Realm is checked before Row.setBoolean.
     */
    @Override
    public void setKicked(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().z(columnInfo.kickedColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.kickedColumnIndex, value);
    }

    /**
     * active and activeInServer are separate columns with separate accessors.
     */
    @Override
    public boolean isActive() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.activeColumnIndex);
    }

    /**
     * Sets only active. activeInServer is not touched.
     */
    @Override
    public void setActive(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().z(columnInfo.activeColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.activeColumnIndex, value);
    }

    @Override
    public boolean isActiveInServer() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.activeInServerColumnIndex);
    }

    /**
     * Writes the activeInServer column by the same paths as active.
     */
    @Override
    public void setActiveInServer(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().z(columnInfo.activeInServerColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.activeInServerColumnIndex, value);
    }

    @Override
    public boolean isHistoryForNewUsers() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.historyForNewUsersColumnIndex);
    }

    /**
     * Writes historyForNewUsers, skipping the write during construction unless default values are
     * accepted.
     */
    @Override
    public void setHistoryForNewUsers(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().z(columnInfo.historyForNewUsersColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.historyForNewUsersColumnIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getNotSendedSeenId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.notSendedSeenIdColumnIndex);
    }

    /**
     * Stores notSendedSeenId as a nullable string. Null clears the column on both paths.
     */
    @Override
    public void setNotSendedSeenId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.notSendedSeenIdColumnIndex, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.notSendedSeenIdColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.notSendedSeenIdColumnIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.notSendedSeenIdColumnIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public String getMyLastReadMsgId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.myLastReadMsgIdColumnIndex);
    }

    /**
     * Stores myLastReadMsgId. It is kept separately from myLastReadMsgTs, and nothing here updates
     * one from the other.
     */
    @Override
    public void setMyLastReadMsgId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.myLastReadMsgIdColumnIndex, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.myLastReadMsgIdColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.myLastReadMsgIdColumnIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.myLastReadMsgIdColumnIndex, value);
    }

    /**
     * A separate column from lastReadMsgTs. The my-prefixed and unprefixed timestamps are stored
     * and read independently.
     */
    @Override
    public long getMyLastReadMsgTs() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.myLastReadMsgTsColumnIndex);
    }

    /**
     * Writes myLastReadMsgTs, with the usual construction-time check.
     */
    @Override
    public void setMyLastReadMsgTs(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.myLastReadMsgTsColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.myLastReadMsgTsColumnIndex, value);
    }

    @Override
    public long getMyLastDeliveredMsgTs() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.myLastDeliveredMsgTsColumnIndex);
    }

    /**
     * Writes myLastDeliveredMsgTs. It is not compared with myLastReadMsgTs or with any other
     * column.
     */
    @Override
    public void setMyLastDeliveredMsgTs(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.myLastDeliveredMsgTsColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.myLastDeliveredMsgTsColumnIndex, value);
    }

    @Override
    public long getLastReadMsgTs() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.lastReadMsgTsColumnIndex);
    }

    /**
     * Writes lastReadMsgTs by the standard two paths.
     */
    @Override
    public void setLastReadMsgTs(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.lastReadMsgTsColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.lastReadMsgTsColumnIndex, value);
    }

    @Override
    public long getLastDeliveredMsgTs() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.lastDeliveredMsgTsColumnIndex);
    }

    /**
     * Writes lastDeliveredMsgTs by the standard two paths.
     */
    @Override
    public void setLastDeliveredMsgTs(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.lastDeliveredMsgTsColumnIndex, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.lastDeliveredMsgTsColumnIndex, value);
    }

    /**
     * Returns null for an empty link. Otherwise it asks the Realm for an AccountProfile bound to
     * the linked object key, with acceptDefaultValue false and no excluded fields. Nothing is
     * cached here, unlike the list getters, so each call goes back to the Realm.
     */
    @Override
    public AccountProfile getOwner() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.ownerColumnIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(AccountProfile.class, proxyState.getRow$realm().getLink(columnInfo.ownerColumnIndex), false, Collections.<String>emptyList());
    }

    /**
     * During construction it honours acceptDefaultValue and the exclude list, and first copies an
     * unmanaged profile in with copyToRealmOrUpdate, so that a row key exists to link to. Outside
     * construction the value is linked as given, after checkValidObject. A null value clears the
     * link on both paths.
     */
    @Override
    public void setOwner(AccountProfile value) {
        // The cast to Realm runs before any branch, so this setter needs its proxy to belong to a
        // Realm and not to some other BaseRealm subtype.
        Realm realm = (Realm) proxyState.getRealm$realm();
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields().contains("owner")) {
                return;
            }
            if (value != null && !RealmObject.isManaged(value)) {
                // From here on the managed result is linked. The caller's reference still points
                // to its own unmanaged object.
                value = realm.copyToRealmOrUpdate(value);
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.ownerColumnIndex);
                return;
            }
            // The target's object key is read from its proxy state, which is why the value must be
            // a RealmObjectProxy by this point.
            proxyState.checkValidObject(value);
            row.getTable().B(columnInfo.ownerColumnIndex, row.getObjectKey(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getObjectKey(), true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.ownerColumnIndex);
            return;
        }
        proxyState.checkValidObject(value);
        // After construction the link is written directly with the target row's object key.
        proxyState.getRow$realm().setLink(columnInfo.ownerColumnIndex, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getObjectKey());
    }

    /**
     * Same lookup as getOwner, typed as ChatMessage. The schema names the target table
     * ChatDetails.
     */
    @Override
    public ChatMessage getPinnedMessage() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.pinnedMessageColumnIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(ChatMessage.class, proxyState.getRow$realm().getLink(columnInfo.pinnedMessageColumnIndex), false, Collections.<String>emptyList());
    }

    /**
     * Follows the same rules as setOwner for the pinnedMessage link, with pinnedMessage as the
     * name checked against the exclude list.
     */
    @Override
    public void setPinnedMessage(ChatMessage value) {
        Realm realm = (Realm) proxyState.getRealm$realm();
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields().contains("pinnedMessage")) {
                return;
            }
            if (value != null && !RealmObject.isManaged(value)) {
                value = realm.copyToRealmOrUpdate(value);
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.pinnedMessageColumnIndex);
                return;
            }
            proxyState.checkValidObject(value);
            row.getTable().B(columnInfo.pinnedMessageColumnIndex, row.getObjectKey(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getObjectKey(), true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.pinnedMessageColumnIndex);
            return;
        }
        proxyState.checkValidObject(value);
        proxyState.getRow$realm().setLink(columnInfo.pinnedMessageColumnIndex, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getObjectKey());
    }

    /**
     * Returns the linked last message, or null. This link is read independently of the messages
     * list.
     */
    @Override
    public ChatMessage getLastMessage() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.lastMessageColumnIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(ChatMessage.class, proxyState.getRow$realm().getLink(columnInfo.lastMessageColumnIndex), false, Collections.<String>emptyList());
    }

    /**
     * Sets the lastMessage link only. It neither adds the message to messages nor checks that
     * messages contains it.
     */
    @Override
    public void setLastMessage(ChatMessage value) {
        Realm realm = (Realm) proxyState.getRealm$realm();
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields().contains("lastMessage")) {
                return;
            }
            if (value != null && !RealmObject.isManaged(value)) {
                value = realm.copyToRealmOrUpdate(value);
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.lastMessageColumnIndex);
                return;
            }
            proxyState.checkValidObject(value);
            row.getTable().B(columnInfo.lastMessageColumnIndex, row.getObjectKey(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getObjectKey(), true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.lastMessageColumnIndex);
            return;
        }
        proxyState.checkValidObject(value);
        proxyState.getRow$realm().setLink(columnInfo.lastMessageColumnIndex, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getObjectKey());
    }

    /**
     * Built once per proxy from the OsList of the messages column and kept in messagesList.
     * Because the RealmList wraps the OsList, later changes to the column show up through the same
     * instance.
     */
    @Override
    public RealmList<ChatMessage> getMessages() {
        proxyState.getRealm$realm().checkIfValid();
        if (messagesList != null) {
            return messagesList;
        }
        // The raw Class tells the RealmList which model type its items are.
        Class clazz = ChatMessage.class;
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.messagesColumnIndex);
        messagesList = new RealmList<ChatMessage>(clazz, osList, proxyState.getRealm$realm());
        return messagesList;
    }

    /**
     * Writes value into the messages column. During construction an unmanaged list is first
     * rebuilt item by item, copying unmanaged messages into the Realm, and control then falls
     * through to the common write instead of returning. The write compares value.size() with
     * osList.d0(). When they are equal, each position i is written with the item's object key
     * through osList.a0. Otherwise osList.N() runs, and then, if value is not null, each key is
     * passed in order to osList.m.
     */
    @Override
    public void setMessages(RealmList<ChatMessage> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields().contains("messages")) {
                return;
            }
            // A managed list is used as it is. Only an unmanaged list needs its items copied in
            // before their object keys can be read.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<ChatMessage> original = value;
                value = new RealmList<ChatMessage>();
                for (ChatMessage item: original) {
                    // null entries and already managed messages are carried over unchanged. Each
                    // of them still passes through checkValidObject in the loops below.
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealmOrUpdate(item));
                    }
                }
            }
        }
        // Both the construction path and the normal path reach this check, so the Realm is
        // verified before any list write.
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.messagesColumnIndex);
        // With three items and osList.d0() returning 3, the first branch runs. If it returns 5,
        // the second branch runs and begins with osList.N().
        if (value != null && value.size() == osList.d0()) {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                ChatMessage linkedObject = value.get(i);
                // Every item must be a RealmObjectProxy at this point, because its object key is
                // read through realmGet$proxyState(). Any other object fails the cast.
                proxyState.checkValidObject(linkedObject);
                osList.a0(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getObjectKey());
            }
        } else {
            osList.N();
            // A null value stops here, after osList.N() has already run. The first branch cannot
            // be taken with null because of the value != null test.
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i =0; i < objects; i++) {
                ChatMessage linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.m(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getObjectKey());
            }
        }
    }

    /**
     * Cached like getMessages. This list is independent of the recipientsCount column, which is
     * not updated when the list changes.
     */
    @Override
    public RealmList<AccountProfile> getRecipients() {
        proxyState.getRealm$realm().checkIfValid();
        if (recipientsList != null) {
            return recipientsList;
        }
        Class clazz = AccountProfile.class;
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.recipientsColumnIndex);
        recipientsList = new RealmList<AccountProfile>(clazz, osList, proxyState.getRealm$realm());
        return recipientsList;
    }

    /**
     * Same algorithm as setMessages, over AccountProfile items, with recipients as the name
     * checked against the exclude list.
     */
    @Override
    public void setRecipients(RealmList<AccountProfile> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields().contains("recipients")) {
                return;
            }
            // Only an unmanaged incoming list is rebuilt. Each unmanaged profile in it becomes a
            // managed copy before its key is read.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<AccountProfile> original = value;
                value = new RealmList<AccountProfile>();
                for (AccountProfile item: original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealmOrUpdate(item));
                    }
                }
            }
        }
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.recipientsColumnIndex);
        // Equal sizes take the position-by-position branch. Any other size, or a null value, goes
        // to the branch that starts with osList.N().
        if (value != null && value.size() == osList.d0()) {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                AccountProfile linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.a0(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getObjectKey());
            }
        } else {
            osList.N();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i =0; i < objects; i++) {
                AccountProfile linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.m(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getObjectKey());
            }
        }
    }

    /**
     * Returns the cached roles list, creating it on first use from the roles column. Its items are
     * AccountDetails, stored in the table named Role.
     */
    @Override
    public RealmList<AccountDetails> getRoles() {
        proxyState.getRealm$realm().checkIfValid();
        if (rolesList != null) {
            return rolesList;
        }
        Class clazz = AccountDetails.class;
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.rolesColumnIndex);
        rolesList = new RealmList<AccountDetails>(clazz, osList, proxyState.getRealm$realm());
        return rolesList;
    }

    /**
     * Same algorithm as setMessages, over AccountDetails items, with roles as the exclude name.
     */
    @Override
    public void setRoles(RealmList<AccountDetails> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields().contains("roles")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<AccountDetails> original = value;
                value = new RealmList<AccountDetails>();
                for (AccountDetails item: original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealmOrUpdate(item));
                    }
                }
            }
        }
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.rolesColumnIndex);
        // Example: passing an empty managed list when osList.d0() returns 2 takes the second
        // branch, so osList.N() runs and the loop adds nothing.
        if (value != null && value.size() == osList.d0()) {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                AccountDetails linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.a0(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getObjectKey());
            }
        } else {
            osList.N();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i =0; i < objects; i++) {
                AccountDetails linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.m(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getObjectKey());
            }
        }
    }

    /**
     * Cached like the other list getters. blackList targets the same Profile table as recipients,
     * but uses its own column.
     */
    @Override
    public RealmList<AccountProfile> getBlackList() {
        proxyState.getRealm$realm().checkIfValid();
        if (blackListList != null) {
            return blackListList;
        }
        Class clazz = AccountProfile.class;
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.blackListColumnIndex);
        blackListList = new RealmList<AccountProfile>(clazz, osList, proxyState.getRealm$realm());
        return blackListList;
    }

    /**
     * Same algorithm as setRecipients, on the blackList column with blackList as the exclude name.
     * A profile may appear in both lists, because nothing here checks for that.
     */
    @Override
    public void setBlackList(RealmList<AccountProfile> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields().contains("blackList")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<AccountProfile> original = value;
                value = new RealmList<AccountProfile>();
                for (AccountProfile item: original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealmOrUpdate(item));
                    }
                }
            }
        }
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.blackListColumnIndex);
        if (value != null && value.size() == osList.d0()) {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                AccountProfile linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.a0(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getObjectKey());
            }
        } else {
            osList.N();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i =0; i < objects; i++) {
                AccountProfile linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.m(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getObjectKey());
            }
        }
    }

    /**
     * Exposes this proxy's state. The link and list setters call the same method on their values
     * to read object keys, and copyOrUpdate calls it to find the owning Realm.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Builds a new ChatColumnInfo from the given schema. Each call resolves all 39 indexes again.
     */
    public static ChatColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ChatColumnInfo(schemaInfo);
    }

    /**
     * Describes the Chat table as this proxy expects it. The capacity of 39 equals 32
     * addPersistedProperty calls plus 7 builder.b calls, each of which names an OBJECT or LIST
     * type and a target table.
     */
    public static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "Chat", false, 39, 0);
        // id is the only property with true in the first flag. The string columns pass false in
        // all three flags, while every integer and boolean column passes true in the last one,
        // matching getters that return primitives.
        builder.addPersistedProperty("", "id", RealmFieldType.STRING, true, false, false);
        builder.addPersistedProperty("", "channelId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "parentId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "title", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "searchTitle", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "desc", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "type", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "thumbnail", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "localImageUrl", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "remoteImageUrl", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "sound", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "background", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "draft", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "link", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "recipientsCount", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "deliveryOption", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "timeStamp", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "snoozeTtl", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "nsfw", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "isPrivate", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "pinned", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "unRead", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "kicked", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "active", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "activeInServer", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "historyForNewUsers", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "notSendedSeenId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "myLastReadMsgId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("", "myLastReadMsgTs", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "myLastDeliveredMsgTs", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "lastReadMsgTs", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("", "lastDeliveredMsgTs", RealmFieldType.INTEGER, false, false, true);
        // owner, recipients and blackList target the table Profile, the three message fields
        // target ChatDetails, and roles targets Role. These stored names differ from the Java
        // classes AccountProfile, ChatMessage and AccountDetails used by the accessors.
        builder.b("", "owner", RealmFieldType.OBJECT, "Profile");
        builder.b("", "pinnedMessage", RealmFieldType.OBJECT, "ChatDetails");
        builder.b("", "lastMessage", RealmFieldType.OBJECT, "ChatDetails");
        builder.b("", "messages", RealmFieldType.LIST, "ChatDetails");
        builder.b("", "recipients", RealmFieldType.LIST, "Profile");
        builder.b("", "roles", RealmFieldType.LIST, "Role");
        builder.b("", "blackList", RealmFieldType.LIST, "Profile");
        return builder.build();
    }

    /**
     * Returns the instance built when the class was initialised, not a fresh one.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Wraps an existing row in a proxy. The thread-local object context is loaded with the realm,
     * the row and the Channel column info; the constructor picks these up through
     * realm$injectObjectContext; and the context is cleared afterwards, so that a later
     * construction on this thread does not bind to this row.
     */
    public static ChatRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The column info comes from the realm's schema for Channel. acceptDefaultValue is false,
        // so setter calls made during construction are ignored.
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(Channel.class), false, Collections.<String>emptyList());
        ChatRealmProxy proxy = new ChatRealmProxy();
        objectContext.clear();
        return proxy;
    }

    /**
     * Stores a Channel in realm. An unfrozen proxy already owned by a Realm on this thread with
     * the same path is returned as it is, and one from another thread is rejected. Otherwise a
     * proxy cached earlier in this operation is reused. With update set, the id column is
     * searched, and a matching row is overwritten through update. With no match, or with update
     * off, copy inserts a new row.
     */
    public static Channel copyOrUpdate(Realm realm, ChatColumnInfo columnInfo, Channel object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Frozen objects skip this block, so they are never returned as they are. They go on to
        // the cache, update or copy steps.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = proxy.realmGet$proxyState().getRealm$realm();
                // Thread ids are compared before paths, so a proxy from another thread is rejected
                // even if it points at the same file.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // Same thread and same path means the object already lives in this Realm, so it is
                // returned without copying and without applying update.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps each source object to the proxy made for it during this call tree. An
        // object reached a second time in one operation therefore maps to one stored row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null ) {
            return (Channel) cachedRealmObject;
        }
        ChatRealmProxy realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(Channel.class);
            long pkColumnIndex = columnInfo.idColumnIndex;
            long rowIndex;
            // The search is by primary key. A null id searches for the row whose id is null.
            String primaryKeyValue = object.getId();
            if (primaryKeyValue == null) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, primaryKeyValue);
            }
            // -1 means no row has that id. For example, with update true and an absent id c1,
            // canUpdate becomes false and copy runs, still receiving update true.
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                try {
                    // The context is set only for the constructor. The finally block clears it
                    // even if construction or cache.put throws.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new ChatRealmProxy();
                    // The proxy is cached before update runs, so a link leading back to this
                    // Channel resolves to this proxy instead of starting another copy.
                    cache.put(object, realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }
        // the original update flag is handed on to the nested copies
        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Inserts a new row. All scalar columns go into one OsObjectBuilder, and createNewObject
     * creates the row. The proxy is cached before any link is followed. Links and lists are then
     * filled through setters on the new proxy, and each target is copied with copyOrUpdate unless
     * the cache already holds it.
     */
    public static Channel copy(Realm realm, ChatColumnInfo columnInfo, Channel newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A source copied earlier in this operation returns its existing proxy, which keeps cyclic
        // object graphs from producing duplicate rows.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (Channel) cachedRealmObject;
        }
        Table table = realm.getTable(Channel.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        // The primary key is written here, through the builder, because setId never writes.
        builder.addString(columnInfo.idColumnIndex, newObject.getId());
        builder.addString(columnInfo.channelIdColumnIndex, newObject.getChannelId());
        builder.addString(columnInfo.parentIdColumnIndex, newObject.getParentId());
        builder.addString(columnInfo.titleColumnIndex, newObject.getTitle());
        builder.addString(columnInfo.searchTitleColumnIndex, newObject.getSearchTitle());
        builder.addString(columnInfo.descColumnIndex, newObject.getDesc());
        builder.addString(columnInfo.typeColumnIndex, newObject.getType());
        builder.addString(columnInfo.thumbnailColumnIndex, newObject.getThumbnail());
        builder.addString(columnInfo.localImageUrlColumnIndex, newObject.getLocalImageUrl());
        builder.addString(columnInfo.remoteImageUrlColumnIndex, newObject.getRemoteImageUrl());
        builder.addString(columnInfo.soundColumnIndex, newObject.getSound());
        builder.addString(columnInfo.backgroundColumnIndex, newObject.getBackground());
        builder.addString(columnInfo.draftColumnIndex, newObject.getDraft());
        builder.addString(columnInfo.linkColumnIndex, newObject.getLink());
        builder.X0(columnInfo.recipientsCountColumnIndex, newObject.getRecipientsCount());
        builder.X0(columnInfo.deliveryOptionColumnIndex, newObject.getDeliveryOption());
        builder.addInteger(columnInfo.timeStampColumnIndex, newObject.getTimeStamp());
        builder.addInteger(columnInfo.snoozeTtlColumnIndex, newObject.getSnoozeTtl());
        builder.S0(columnInfo.nsfwColumnIndex, newObject.isNsfw());
        builder.S0(columnInfo.isPrivateColumnIndex, newObject.isPrivate());
        builder.S0(columnInfo.pinnedColumnIndex, newObject.isPinned());
        builder.S0(columnInfo.unReadColumnIndex, newObject.isUnRead());
        builder.S0(columnInfo.kickedColumnIndex, newObject.isKicked());
        builder.S0(columnInfo.activeColumnIndex, newObject.isActive());
        builder.S0(columnInfo.activeInServerColumnIndex, newObject.isActiveInServer());
        builder.S0(columnInfo.historyForNewUsersColumnIndex, newObject.isHistoryForNewUsers());
        builder.addString(columnInfo.notSendedSeenIdColumnIndex, newObject.getNotSendedSeenId());
        builder.addString(columnInfo.myLastReadMsgIdColumnIndex, newObject.getMyLastReadMsgId());
        builder.addInteger(columnInfo.myLastReadMsgTsColumnIndex, newObject.getMyLastReadMsgTs());
        builder.addInteger(columnInfo.myLastDeliveredMsgTsColumnIndex, newObject.getMyLastDeliveredMsgTs());
        builder.addInteger(columnInfo.lastReadMsgTsColumnIndex, newObject.getLastReadMsgTs());
        builder.addInteger(columnInfo.lastDeliveredMsgTsColumnIndex, newObject.getLastDeliveredMsgTs());
        // newProxyInstance binds a proxy to the created row and its construction finishes, so the
        // setters below take their direct write path.
        ChatRealmProxy realmObjectCopy = newProxyInstance(realm, builder.createNewObject());
        // Cached before the links are followed, so a linked object that refers back to this
        // Channel finds this copy instead of starting another.
        cache.put(newObject, realmObjectCopy);
        // Read through the source's getter, so a managed source supplies its current link.
        AccountProfile ownerObj = newObject.getOwner();
        if (ownerObj == null) {
            realmObjectCopy.setOwner(null);
        } else {
            AccountProfile cacheowner = (AccountProfile) cache.get(ownerObj);
            if (cacheowner != null) {
                realmObjectCopy.setOwner(cacheowner);
            } else {
                // The nested copy receives the same update flag, cache and import flags as this
                // call.
                realmObjectCopy.setOwner(ProfileRealmProxy.copyOrUpdate(realm, (ProfileRealmProxy.ProfileColumnInfo) realm.getSchema().getColumnInfo(AccountProfile.class), ownerObj, update, cache, flags));
            }
        }

        ChatMessage pinnedMessageObj = newObject.getPinnedMessage();
        if (pinnedMessageObj == null) {
            realmObjectCopy.setPinnedMessage(null);
        } else {
            ChatMessage cachepinnedMessage = (ChatMessage) cache.get(pinnedMessageObj);
            if (cachepinnedMessage != null) {
                realmObjectCopy.setPinnedMessage(cachepinnedMessage);
            } else {
                realmObjectCopy.setPinnedMessage(ChatDetailsRealmProxy.copyOrUpdate(realm, (ChatDetailsRealmProxy.ChatDetailsColumnInfo) realm.getSchema().getColumnInfo(ChatMessage.class), pinnedMessageObj, update, cache, flags));
            }
        }

        ChatMessage lastMessageObj = newObject.getLastMessage();
        if (lastMessageObj == null) {
            realmObjectCopy.setLastMessage(null);
        } else {
            ChatMessage cachelastMessage = (ChatMessage) cache.get(lastMessageObj);
            if (cachelastMessage != null) {
                realmObjectCopy.setLastMessage(cachelastMessage);
            } else {
                realmObjectCopy.setLastMessage(ChatDetailsRealmProxy.copyOrUpdate(realm, (ChatDetailsRealmProxy.ChatDetailsColumnInfo) realm.getSchema().getColumnInfo(ChatMessage.class), lastMessageObj, update, cache, flags));
            }
        }

        // A null source list leaves this row's list as it is. A non-null source list replaces its
        // contents.
        RealmList<ChatMessage> messagesList = newObject.getMessages();
        if (messagesList != null) {
            RealmList<ChatMessage> messagesRealmList = realmObjectCopy.getMessages();
            // The list is cleared first, so it ends up holding exactly the source's items in
            // source order.
            messagesRealmList.clear();
            // Example: for a source list [m1, m2] where m1 is already cached, m1's cached proxy is
            // added, and m2 goes through copyOrUpdate with its result added, giving two entries in
            // that order.
            for (int i = 0; i < messagesList.size(); i++) {
                ChatMessage messagesItem = messagesList.get(i);
                ChatMessage cachemessages = (ChatMessage) cache.get(messagesItem);
                if (cachemessages != null) {
                    messagesRealmList.add(cachemessages);
                } else {
                    messagesRealmList.add(ChatDetailsRealmProxy.copyOrUpdate(realm, (ChatDetailsRealmProxy.ChatDetailsColumnInfo) realm.getSchema().getColumnInfo(ChatMessage.class), messagesItem, update, cache, flags));
                }
            }
        }

        // Recipients are copied the same way, through ProfileRealmProxy and the AccountProfile
        // column info.
        RealmList<AccountProfile> recipientsList = newObject.getRecipients();
        if (recipientsList != null) {
            RealmList<AccountProfile> recipientsRealmList = realmObjectCopy.getRecipients();
            recipientsRealmList.clear();
            for (int i = 0; i < recipientsList.size(); i++) {
                AccountProfile recipientsItem = recipientsList.get(i);
                AccountProfile cacherecipients = (AccountProfile) cache.get(recipientsItem);
                if (cacherecipients != null) {
                    recipientsRealmList.add(cacherecipients);
                } else {
                    recipientsRealmList.add(ProfileRealmProxy.copyOrUpdate(realm, (ProfileRealmProxy.ProfileColumnInfo) realm.getSchema().getColumnInfo(AccountProfile.class), recipientsItem, update, cache, flags));
                }
            }
        }

        RealmList<AccountDetails> rolesList = newObject.getRoles();
        if (rolesList != null) {
            RealmList<AccountDetails> rolesRealmList = realmObjectCopy.getRoles();
            rolesRealmList.clear();
            for (int i = 0; i < rolesList.size(); i++) {
                AccountDetails rolesItem = rolesList.get(i);
                AccountDetails cacheroles = (AccountDetails) cache.get(rolesItem);
                if (cacheroles != null) {
                    rolesRealmList.add(cacheroles);
                } else {
                    // Roles go through AccountDetailsRealmProxy and its own column info. The
                    // schema's target table for this list is Role.
                    rolesRealmList.add(AccountDetailsRealmProxy.copyOrUpdate(realm, (AccountDetailsRealmProxy.AccountDetailsColumnInfo) realm.getSchema().getColumnInfo(AccountDetails.class), rolesItem, update, cache, flags));
                }
            }
        }

        // The blackList is copied like recipients, into its own column.
        RealmList<AccountProfile> blackListList = newObject.getBlackList();
        if (blackListList != null) {
            RealmList<AccountProfile> blackListRealmList = realmObjectCopy.getBlackList();
            blackListRealmList.clear();
            for (int i = 0; i < blackListList.size(); i++) {
                AccountProfile blackListItem = blackListList.get(i);
                AccountProfile cacheblackList = (AccountProfile) cache.get(blackListItem);
                if (cacheblackList != null) {
                    blackListRealmList.add(cacheblackList);
                } else {
                    blackListRealmList.add(ProfileRealmProxy.copyOrUpdate(realm, (ProfileRealmProxy.ProfileColumnInfo) realm.getSchema().getColumnInfo(AccountProfile.class), blackListItem, update, cache, flags));
                }
            }
        }

        // The caller receives the managed proxy for the new row, not the source object.
        return realmObjectCopy;
    }

    /**
     * Overwrites the existing row behind realmObject with every value of newObject. Unlike copy,
     * links and lists are gathered into the same builder and written in one
     * updateExistingTopLevelObject call. Nested targets are passed to copyOrUpdate with true,
     * because this method has no update parameter to hand on.
     */
    public static Channel update(Realm realm, ChatColumnInfo columnInfo, Channel realmObject, Channel newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        Table table = realm.getTable(Channel.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        // The id written here is the one that matched the row in copyOrUpdate, so the primary key
        // keeps its value.
        builder.addString(columnInfo.idColumnIndex, newObject.getId());
        builder.addString(columnInfo.channelIdColumnIndex, newObject.getChannelId());
        builder.addString(columnInfo.parentIdColumnIndex, newObject.getParentId());
        builder.addString(columnInfo.titleColumnIndex, newObject.getTitle());
        builder.addString(columnInfo.searchTitleColumnIndex, newObject.getSearchTitle());
        builder.addString(columnInfo.descColumnIndex, newObject.getDesc());
        builder.addString(columnInfo.typeColumnIndex, newObject.getType());
        builder.addString(columnInfo.thumbnailColumnIndex, newObject.getThumbnail());
        builder.addString(columnInfo.localImageUrlColumnIndex, newObject.getLocalImageUrl());
        builder.addString(columnInfo.remoteImageUrlColumnIndex, newObject.getRemoteImageUrl());
        builder.addString(columnInfo.soundColumnIndex, newObject.getSound());
        builder.addString(columnInfo.backgroundColumnIndex, newObject.getBackground());
        builder.addString(columnInfo.draftColumnIndex, newObject.getDraft());
        builder.addString(columnInfo.linkColumnIndex, newObject.getLink());
        builder.X0(columnInfo.recipientsCountColumnIndex, newObject.getRecipientsCount());
        builder.X0(columnInfo.deliveryOptionColumnIndex, newObject.getDeliveryOption());
        builder.addInteger(columnInfo.timeStampColumnIndex, newObject.getTimeStamp());
        builder.addInteger(columnInfo.snoozeTtlColumnIndex, newObject.getSnoozeTtl());
        builder.S0(columnInfo.nsfwColumnIndex, newObject.isNsfw());
        builder.S0(columnInfo.isPrivateColumnIndex, newObject.isPrivate());
        builder.S0(columnInfo.pinnedColumnIndex, newObject.isPinned());
        builder.S0(columnInfo.unReadColumnIndex, newObject.isUnRead());
        builder.S0(columnInfo.kickedColumnIndex, newObject.isKicked());
        builder.S0(columnInfo.activeColumnIndex, newObject.isActive());
        builder.S0(columnInfo.activeInServerColumnIndex, newObject.isActiveInServer());
        builder.S0(columnInfo.historyForNewUsersColumnIndex, newObject.isHistoryForNewUsers());
        builder.addString(columnInfo.notSendedSeenIdColumnIndex, newObject.getNotSendedSeenId());
        builder.addString(columnInfo.myLastReadMsgIdColumnIndex, newObject.getMyLastReadMsgId());
        builder.addInteger(columnInfo.myLastReadMsgTsColumnIndex, newObject.getMyLastReadMsgTs());
        builder.addInteger(columnInfo.myLastDeliveredMsgTsColumnIndex, newObject.getMyLastDeliveredMsgTs());
        builder.addInteger(columnInfo.lastReadMsgTsColumnIndex, newObject.getLastReadMsgTs());
        builder.addInteger(columnInfo.lastDeliveredMsgTsColumnIndex, newObject.getLastDeliveredMsgTs());

        // Each link is resolved before the builder is given it. A null source link takes
        // builder.b1 with the column index alone, a cached target is reused, and any other target
        // goes through its own proxy's copyOrUpdate.
        AccountProfile ownerObj = newObject.getOwner();
        if (ownerObj == null) {
            builder.b1(columnInfo.ownerColumnIndex);
        } else {
            AccountProfile cacheowner = (AccountProfile) cache.get(ownerObj);
            if (cacheowner != null) {
                builder.c1(columnInfo.ownerColumnIndex, cacheowner);
            } else {
                builder.c1(columnInfo.ownerColumnIndex, ProfileRealmProxy.copyOrUpdate(realm, (ProfileRealmProxy.ProfileColumnInfo) realm.getSchema().getColumnInfo(AccountProfile.class), ownerObj, true, cache, flags));
            }
        }

        ChatMessage pinnedMessageObj = newObject.getPinnedMessage();
        if (pinnedMessageObj == null) {
            builder.b1(columnInfo.pinnedMessageColumnIndex);
        } else {
            ChatMessage cachepinnedMessage = (ChatMessage) cache.get(pinnedMessageObj);
            if (cachepinnedMessage != null) {
                builder.c1(columnInfo.pinnedMessageColumnIndex, cachepinnedMessage);
            } else {
                builder.c1(columnInfo.pinnedMessageColumnIndex, ChatDetailsRealmProxy.copyOrUpdate(realm, (ChatDetailsRealmProxy.ChatDetailsColumnInfo) realm.getSchema().getColumnInfo(ChatMessage.class), pinnedMessageObj, true, cache, flags));
            }
        }

        ChatMessage lastMessageObj = newObject.getLastMessage();
        if (lastMessageObj == null) {
            builder.b1(columnInfo.lastMessageColumnIndex);
        } else {
            ChatMessage cachelastMessage = (ChatMessage) cache.get(lastMessageObj);
            if (cachelastMessage != null) {
                builder.c1(columnInfo.lastMessageColumnIndex, cachelastMessage);
            } else {
                builder.c1(columnInfo.lastMessageColumnIndex, ChatDetailsRealmProxy.copyOrUpdate(realm, (ChatDetailsRealmProxy.ChatDetailsColumnInfo) realm.getSchema().getColumnInfo(ChatMessage.class), lastMessageObj, true, cache, flags));
            }
        }

        RealmList<ChatMessage> messagesList = newObject.getMessages();
        if (messagesList != null) {
            // Items are gathered into a new RealmList in source order, with each one either a
            // cached proxy or the result of copyOrUpdate.
            RealmList<ChatMessage> messagesManagedCopy = new RealmList<ChatMessage>();
            for (int i = 0; i < messagesList.size(); i++) {
                ChatMessage messagesItem = messagesList.get(i);
                ChatMessage cachemessages = (ChatMessage) cache.get(messagesItem);
                if (cachemessages != null) {
                    messagesManagedCopy.add(cachemessages);
                } else {
                    messagesManagedCopy.add(ChatDetailsRealmProxy.copyOrUpdate(realm, (ChatDetailsRealmProxy.ChatDetailsColumnInfo) realm.getSchema().getColumnInfo(ChatMessage.class), messagesItem, true, cache, flags));
                }
            }
            builder.d1(columnInfo.messagesColumnIndex, messagesManagedCopy);
        } else {
            // A null source list is handed on as an empty RealmList, so the builder receives a
            // list for this column in every case.
            builder.d1(columnInfo.messagesColumnIndex, new RealmList<ChatMessage>());
        }

        RealmList<AccountProfile> recipientsList = newObject.getRecipients();
        if (recipientsList != null) {
            RealmList<AccountProfile> recipientsManagedCopy = new RealmList<AccountProfile>();
            for (int i = 0; i < recipientsList.size(); i++) {
                AccountProfile recipientsItem = recipientsList.get(i);
                AccountProfile cacherecipients = (AccountProfile) cache.get(recipientsItem);
                if (cacherecipients != null) {
                    recipientsManagedCopy.add(cacherecipients);
                } else {
                    recipientsManagedCopy.add(ProfileRealmProxy.copyOrUpdate(realm, (ProfileRealmProxy.ProfileColumnInfo) realm.getSchema().getColumnInfo(AccountProfile.class), recipientsItem, true, cache, flags));
                }
            }
            builder.d1(columnInfo.recipientsColumnIndex, recipientsManagedCopy);
        } else {
            builder.d1(columnInfo.recipientsColumnIndex, new RealmList<AccountProfile>());
        }

        RealmList<AccountDetails> rolesList = newObject.getRoles();
        if (rolesList != null) {
            RealmList<AccountDetails> rolesManagedCopy = new RealmList<AccountDetails>();
            for (int i = 0; i < rolesList.size(); i++) {
                AccountDetails rolesItem = rolesList.get(i);
                AccountDetails cacheroles = (AccountDetails) cache.get(rolesItem);
                if (cacheroles != null) {
                    rolesManagedCopy.add(cacheroles);
                } else {
                    rolesManagedCopy.add(AccountDetailsRealmProxy.copyOrUpdate(realm, (AccountDetailsRealmProxy.AccountDetailsColumnInfo) realm.getSchema().getColumnInfo(AccountDetails.class), rolesItem, true, cache, flags));
                }
            }
            builder.d1(columnInfo.rolesColumnIndex, rolesManagedCopy);
        } else {
            // Roles follow the same rule: a null source gives an empty list.
            builder.d1(columnInfo.rolesColumnIndex, new RealmList<AccountDetails>());
        }

        RealmList<AccountProfile> blackListList = newObject.getBlackList();
        if (blackListList != null) {
            RealmList<AccountProfile> blackListManagedCopy = new RealmList<AccountProfile>();
            for (int i = 0; i < blackListList.size(); i++) {
                AccountProfile blackListItem = blackListList.get(i);
                AccountProfile cacheblackList = (AccountProfile) cache.get(blackListItem);
                if (cacheblackList != null) {
                    blackListManagedCopy.add(cacheblackList);
                } else {
                    blackListManagedCopy.add(ProfileRealmProxy.copyOrUpdate(realm, (ProfileRealmProxy.ProfileColumnInfo) realm.getSchema().getColumnInfo(AccountProfile.class), blackListItem, true, cache, flags));
                }
            }
            builder.d1(columnInfo.blackListColumnIndex, blackListManagedCopy);
        } else {
            builder.d1(columnInfo.blackListColumnIndex, new RealmList<AccountProfile>());
        }

        // This Channel's own row changes only at this call, after every link and list target has
        // been resolved.
        builder.updateExistingTopLevelObject();
        // Returns the proxy created in copyOrUpdate for the matched row. It now reads the values
        // taken from newObject.
        return realmObject;
    }

    /**
     * Builds a one-line dump of every column, for example Chat =
     * proxy[{id:c1},{channelId:null},...]. Null strings print as null, links print only their
     * target table name or null, and lists print only their size, so linked objects are never
     * walked.
     */
    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // Checked first because every getter below calls checkIfValid. An invalid object therefore
        // yields Invalid object without touching the row.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Chat = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(getId() != null ? getId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{channelId:");
        stringBuilder.append(getChannelId() != null ? getChannelId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{parentId:");
        stringBuilder.append(getParentId() != null ? getParentId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{title:");
        stringBuilder.append(getTitle() != null ? getTitle() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{searchTitle:");
        stringBuilder.append(getSearchTitle() != null ? getSearchTitle() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{desc:");
        stringBuilder.append(getDesc() != null ? getDesc() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{type:");
        stringBuilder.append(getType() != null ? getType() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{thumbnail:");
        stringBuilder.append(getThumbnail() != null ? getThumbnail() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{localImageUrl:");
        stringBuilder.append(getLocalImageUrl() != null ? getLocalImageUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{remoteImageUrl:");
        stringBuilder.append(getRemoteImageUrl() != null ? getRemoteImageUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sound:");
        stringBuilder.append(getSound() != null ? getSound() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{background:");
        stringBuilder.append(getBackground() != null ? getBackground() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{draft:");
        stringBuilder.append(getDraft() != null ? getDraft() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{link:");
        stringBuilder.append(getLink() != null ? getLink() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{recipientsCount:");
        stringBuilder.append(getRecipientsCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{deliveryOption:");
        stringBuilder.append(getDeliveryOption());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{timeStamp:");
        stringBuilder.append(getTimeStamp());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{snoozeTtl:");
        stringBuilder.append(getSnoozeTtl());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{nsfw:");
        stringBuilder.append(isNsfw());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isPrivate:");
        stringBuilder.append(isPrivate());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{pinned:");
        stringBuilder.append(isPinned());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{unRead:");
        stringBuilder.append(isUnRead());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{kicked:");
        stringBuilder.append(isKicked());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{active:");
        stringBuilder.append(isActive());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{activeInServer:");
        stringBuilder.append(isActiveInServer());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{historyForNewUsers:");
        stringBuilder.append(isHistoryForNewUsers());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{notSendedSeenId:");
        stringBuilder.append(getNotSendedSeenId() != null ? getNotSendedSeenId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{myLastReadMsgId:");
        stringBuilder.append(getMyLastReadMsgId() != null ? getMyLastReadMsgId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{myLastReadMsgTs:");
        stringBuilder.append(getMyLastReadMsgTs());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{myLastDeliveredMsgTs:");
        stringBuilder.append(getMyLastDeliveredMsgTs());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastReadMsgTs:");
        stringBuilder.append(getLastReadMsgTs());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastDeliveredMsgTs:");
        stringBuilder.append(getLastDeliveredMsgTs());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{owner:");
        // Shows only whether an owner is linked. The profile's fields are not printed.
        stringBuilder.append(getOwner() != null ? "Profile" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{pinnedMessage:");
        stringBuilder.append(getPinnedMessage() != null ? "ChatDetails" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastMessage:");
        stringBuilder.append(getLastMessage() != null ? "ChatDetails" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{messages:");
        // Calls getMessages, which creates and caches messagesList if it was not built yet.
        // Printing can therefore leave that field set.
        stringBuilder.append("RealmList<ChatDetails>[").append(getMessages().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{recipients:");
        stringBuilder.append("RealmList<Profile>[").append(getRecipients().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{roles:");
        stringBuilder.append("RealmList<Role>[").append(getRoles().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{blackList:");
        stringBuilder.append("RealmList<Profile>[").append(getBlackList().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Combines the Realm path, the table name and the object key with the 17/31 scheme. Two
     * proxies for the same row in the same file hash alike. The Realm version is left out, which
     * stays consistent with equals, because objects that are equal share all three inputs.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into 32 bits by XOR of its halves. For key 4294967297 (2^32 + 1)
        // both halves are 1, giving 0, while key 5 gives 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Equal only when both proxies are of this exact class and point at the same object key in the
     * same table, in a Realm with the same path, the same frozen state and the same version. Field
     * values are never compared, so two rows with identical contents are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The comparison uses getClass rather than instanceof, so only a ChatRealmProxy can be
        // equal to this one.
        if (o == null || ChatRealmProxy.class != o.getClass()) return false;

        ChatRealmProxy aChat = (ChatRealmProxy)o;

        BaseRealm realm = proxyState.getRealm$realm();
        BaseRealm otherRealm = aChat.proxyState.getRealm$realm();
        String path = realm.getPath();
        String otherPath = otherRealm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        if (realm.isFrozen() != otherRealm.isFrozen()) return false;
        // Two proxies for the same row seen at different versions compare unequal, for example two
        // frozen snapshots taken at different times.
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aChat.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Last test: the two proxies must point at the same row key.
        if (proxyState.getRow$realm().getObjectKey() != aChat.proxyState.getRow$realm().getObjectKey()) return false;

        return true;
    }

}
