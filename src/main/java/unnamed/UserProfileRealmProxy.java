/*
 * Binds ProfileRecord2 to a row of the "UserProfile" table. Every getter validates the realm and
 * reads a column through the row held in proxyState, and every setter writes one, taking a
 * separate path while the proxy is under construction. Column keys come from
 * UserProfileColumnInfo, which resolves them from the schema by property name, and
 * createExpectedObjectSchemaInfo declares that schema. Proxies are made by filling the
 * thread-local BaseRealm.objectContext and then running the constructor, and
 * realm$injectObjectContext reads that context. copyOrUpdate, copy and update move an object, its
 * links and its lists into a Realm, sharing a cache map so an object met twice is looked up rather
 * than copied again.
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
 * Proxy class for {@link ProfileRecord2}.
 */
public class UserProfileRealmProxy extends ProfileRecord2
    implements
        RealmObjectProxy,
        UserProfileRealmInterface {

    /**
     * Built once when the class loads and returned by getExpectedObjectSchemaInfo, so every caller
     * shares this one schema description.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Holds the column key for each of the 14 persisted properties of the "UserProfile" table, so
     * accessors use a stored key instead of looking up columns by name on each access.
     */
    public static final class UserProfileColumnInfo extends ColumnInfo {
        public long idColumn;
        public long accountIdColumn;
        public long profileColumn;
        public long planColumn;
        public long registeredAccountColumn;
        public long hasPasswordColumn;
        public long autoDeleteColumn;
        public long deleteDaysColumn;
        public long planStateColumn;
        public long balanceAmountColumn;
        public long currencyColumn;
        public long phonesColumn;
        public long emailsColumn;
        public long applicationsColumn;

        public UserProfileColumnInfo(OsSchemaInfo schemaInfo) {
            super(14);
            // The object schema is looked up by the table name "UserProfile", and each column key
            // below is then resolved by its property name; super(14) matches the 14
            // addColumnDetails calls.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("UserProfile");
            this.idColumn = addColumnDetails("id", "id", objectSchemaInfo);
            this.accountIdColumn = addColumnDetails("accountId", "accountId", objectSchemaInfo);
            this.profileColumn = addColumnDetails("profile", "profile", objectSchemaInfo);
            this.planColumn = addColumnDetails("plan", "plan", objectSchemaInfo);
            // The field name differs from the property: registeredAccountColumn holds the key of
            // "account", which getPrivacy and setPrivacyField use.
            this.registeredAccountColumn = addColumnDetails("account", "account", objectSchemaInfo);
            this.hasPasswordColumn = addColumnDetails("hasPassword", "hasPassword", objectSchemaInfo);
            this.autoDeleteColumn = addColumnDetails("autoDelete", "autoDelete", objectSchemaInfo);
            this.deleteDaysColumn = addColumnDetails("deleteDays", "deleteDays", objectSchemaInfo);
            this.planStateColumn = addColumnDetails("planState", "planState", objectSchemaInfo);
            this.balanceAmountColumn = addColumnDetails("balanceAmount", "balanceAmount", objectSchemaInfo);
            this.currencyColumn = addColumnDetails("currency", "currency", objectSchemaInfo);
            this.phonesColumn = addColumnDetails("phones", "phones", objectSchemaInfo);
            this.emailsColumn = addColumnDetails("emails", "emails", objectSchemaInfo);
            this.applicationsColumn = addColumnDetails("applications", "applications", objectSchemaInfo);
        }

        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both arguments must be UserProfileColumnInfo or these casts throw
            // ClassCastException. All 14 keys are then copied, so dst ends up pointing at the same
            // columns as src.
            final UserProfileColumnInfo src = (UserProfileColumnInfo) rawSrc;
            final UserProfileColumnInfo dst = (UserProfileColumnInfo) rawDst;
            dst.idColumn = src.idColumn;
            dst.accountIdColumn = src.accountIdColumn;
            dst.profileColumn = src.profileColumn;
            dst.planColumn = src.planColumn;
            dst.registeredAccountColumn = src.registeredAccountColumn;
            dst.hasPasswordColumn = src.hasPasswordColumn;
            dst.autoDeleteColumn = src.autoDeleteColumn;
            dst.deleteDaysColumn = src.deleteDaysColumn;
            dst.planStateColumn = src.planStateColumn;
            dst.balanceAmountColumn = src.balanceAmountColumn;
            dst.currencyColumn = src.currencyColumn;
            dst.phonesColumn = src.phonesColumn;
            dst.emailsColumn = src.emailsColumn;
            dst.applicationsColumn = src.applicationsColumn;
        }
    }

    /**
     * Column keys for this proxy, taken from the thread-local object context in
     * realm$injectObjectContext; null until that runs.
     */
    public UserProfileColumnInfo columnInfo;
    /**
     * Carries the realm, row, default-value flag and excluded fields for this proxy. Every
     * accessor reaches the row through it, so it must be set before any getter or setter runs.
     */
    public ProxyState<ProfileRecord2> proxyState;
    /**
     * Wrapper over the "phones" list column, created on the first getTagsValue call and reused
     * after that; emails and applications follow the same pattern with their own getters.
     */
    public RealmList<ChatItemModel> phones;
    public RealmList<UserEmail> emails;
    public RealmList<Application2> applications;

    public UserProfileRealmProxy() {
        // Dereferences proxyState, so realm$injectObjectContext must have filled it before this
        // body runs, or a NullPointerException results.
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Returns early once state exists, so a second call cannot replace the realm or row of a
        // proxy that is already bound.
        if (this.proxyState != null) {
            return;
        }
        // The column info and state come from the thread-local context BaseRealm.objectContext, so that context has
        // to be filled before this runs; newProxyInstance and copyOrUpdate fill it just before
        // constructing a proxy.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // A ColumnInfo of another type in the context throws ClassCastException here.
        this.columnInfo = (UserProfileColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<ProfileRecord2>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // newProxyInstance and copyOrUpdate both put false here, which makes every setter called
        // during construction return without writing.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    @Override
    public String getProfileId() {
        // The realm is validated before the row is touched. "id" is not required in the schema, so
        // this may return null.
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.idColumn);
    }

    @Override
    public void setProfileId(String value) {
        // The primary key can only be set while the object is being created.
        if (proxyState.isUnderConstruction()) {
            // During construction the call is ignored, so a value supplied then never reaches the
            // row; copy instead writes the id through the builder before the row exists.
            return;
        }
        // Outside construction any call throws, even with the current value. checkIfValid runs
        // first, so a failing realm reports that error rather than the primary key one.
        proxyState.getRealm$realm().checkIfValid();
        throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
    }

    @SuppressWarnings("cast")
    @Override
    public String getStatusTextValue() {
        proxyState.getRealm$realm().checkIfValid();
        // Reads the "accountId" column, which is not required, so null can come back.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.accountIdColumn);
    }

    @Override
    public void setStatusTextField(String value) {
        if (proxyState.isUnderConstruction()) {
            // When default values are not accepted, a write made during construction is dropped
            // rather than stored; the same guard opens every setter below.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // During construction the write goes through the Table with the row's object key.
            // After construction it goes through the Row itself, after checkIfValid.
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.accountIdColumn, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.accountIdColumn, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        // Null is stored as an explicit null, which the schema allows because accountId is not
        // marked required.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.accountIdColumn);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.accountIdColumn, value);
    }

    @SuppressWarnings("cast")
    @Override
    public AccountProfile getUserValue() {
        proxyState.getRealm$realm().checkIfValid();
        // A null link yields null. Otherwise the linked key is resolved to an AccountProfile
        // through realm.get, with no excluded fields.
        if (proxyState.getRow$realm().isNullLink(columnInfo.profileColumn)) {
            return null;
        }
        return proxyState.getRealm$realm().get(AccountProfile.class, proxyState.getRow$realm().getLink(columnInfo.profileColumn), false, Collections.<String>emptyList());
    }

    @Override
    public void setUserField(AccountProfile value) {
        // The realm is cast to Realm before the construction check because copyToRealmOrUpdate
        // below is a Realm method.
        Realm realm = (Realm) proxyState.getRealm$realm();
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Properties named in the exclude set are skipped during construction, leaving the
            // link column untouched.
            if (proxyState.getExcludeFields().contains("profile")) {
                return;
            }
            // A value for which RealmObject.w4 is false is first passed through realm.N0, so the key that
            // gets linked comes from the object it returns.
            if (value != null && !RealmObject.isManaged(value)) {
                // Copying first makes the value managed in this realm, so its proxy state has an
                // object key that can go into the link column.
                value = realm.copyToRealmOrUpdate(value);
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.profileColumn);
                return;
            }
            // checkValidObject runs before the key is read; a value that fails it throws and no
            // link is written.
            proxyState.checkValidObject(value);
            // The table call B receives the link column, this row's key and the linked object's
            // key.
            row.getTable().B(columnInfo.profileColumn, row.getObjectKey(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getObjectKey(), true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        // Outside construction a null value clears the link instead of storing a key.
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.profileColumn);
            return;
        }
        // Outside construction there is no copy step, so value must already be a managed proxy;
        // both checkValidObject and the RealmObjectProxy cast depend on that.
        proxyState.checkValidObject(value);
        proxyState.getRow$realm().setLink(columnInfo.profileColumn, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getObjectKey());
    }

    @SuppressWarnings("cast")
    @Override
    public Plan getAvatarValue() {
        proxyState.getRealm$realm().checkIfValid();
        // Same pattern as getUserValue, for the "plan" link column resolved as Plan.
        if (proxyState.getRow$realm().isNullLink(columnInfo.planColumn)) {
            return null;
        }
        return proxyState.getRealm$realm().get(Plan.class, proxyState.getRow$realm().getLink(columnInfo.planColumn), false, Collections.<String>emptyList());
    }

    @Override
    public void setAvatarField(Plan value) {
        Realm realm = (Realm) proxyState.getRealm$realm();
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Mirrors setUserField for the "plan" column, with "plan" as the name checked in the
            // exclude set.
            if (proxyState.getExcludeFields().contains("plan")) {
                return;
            }
            if (value != null && !RealmObject.isManaged(value)) {
                value = realm.copyToRealmOrUpdate(value);
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.planColumn);
                return;
            }
            proxyState.checkValidObject(value);
            row.getTable().B(columnInfo.planColumn, row.getObjectKey(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getObjectKey(), true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.planColumn);
            return;
        }
        proxyState.checkValidObject(value);
        // Links by object key, so the Plan must belong to this realm for the key to point at the
        // right row.
        proxyState.getRow$realm().setLink(columnInfo.planColumn, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getObjectKey());
    }

    @SuppressWarnings("cast")
    @Override
    public RegisteredAccount getPrivacy() {
        proxyState.getRealm$realm().checkIfValid();
        // Reads the "account" link through registeredAccountColumn; a null link returns null.
        if (proxyState.getRow$realm().isNullLink(columnInfo.registeredAccountColumn)) {
            return null;
        }
        return proxyState.getRealm$realm().get(RegisteredAccount.class, proxyState.getRow$realm().getLink(columnInfo.registeredAccountColumn), false, Collections.<String>emptyList());
    }

    @Override
    public void setPrivacyField(RegisteredAccount value) {
        Realm realm = (Realm) proxyState.getRealm$realm();
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // The exclude check uses the property name "account", not the field name
            // registeredAccountColumn.
            if (proxyState.getExcludeFields().contains("account")) {
                return;
            }
            if (value != null && !RealmObject.isManaged(value)) {
                value = realm.copyToRealmOrUpdate(value);
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.registeredAccountColumn);
                return;
            }
            proxyState.checkValidObject(value);
            row.getTable().B(columnInfo.registeredAccountColumn, row.getObjectKey(), ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getObjectKey(), true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().nullifyLink(columnInfo.registeredAccountColumn);
            return;
        }
        proxyState.checkValidObject(value);
        proxyState.getRow$realm().setLink(columnInfo.registeredAccountColumn, ((RealmObjectProxy) value).realmGet$proxyState().getRow$realm().getObjectKey());
    }

    @SuppressWarnings("cast")
    @Override
    public boolean isBlocked() {
        proxyState.getRealm$realm().checkIfValid();
        // isBlocked reads the "autoDelete" column and isOnline below reads "hasPassword". Both are
        // required booleans in the schema, so neither needs a null check.
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.autoDeleteColumn);
    }

    @Override
    public void setBlockedField(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // Under construction the boolean goes through the table call z with the row's key.
            // There is no null branch because the parameter is a primitive.
            row.getTable().z(columnInfo.autoDeleteColumn, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.autoDeleteColumn, value);
    }

    @SuppressWarnings("cast")
    @Override
    public boolean isOnline() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.hasPasswordColumn);
    }

    @Override
    public void setOnlineField(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // Same guarded write as setBlockedField, aimed at hasPasswordColumn.
            row.getTable().z(columnInfo.hasPasswordColumn, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.hasPasswordColumn, value);
    }

    @SuppressWarnings("cast")
    @Override
    public Integer getMaxLengthValue() {
        proxyState.getRealm$realm().checkIfValid();
        // "deleteDays" is an optional integer, so the null check comes first. A stored value is
        // read as long and narrowed to int, so 4294967297 would come back as 1.
        if (proxyState.getRow$realm().isNull(columnInfo.deleteDaysColumn)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.deleteDaysColumn);
    }

    @Override
    public void setMaxLengthField(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.deleteDaysColumn, row.getObjectKey(), true);
                return;
            }
            // value is unboxed here, which cannot fail because the null case has already returned.
            row.getTable().setLong(columnInfo.deleteDaysColumn, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.deleteDaysColumn);
            return;
        }
        proxyState.getRow$realm().setLong(columnInfo.deleteDaysColumn, value);
    }

    @SuppressWarnings("cast")
    @Override
    public Integer getUnreadCountValue() {
        proxyState.getRealm$realm().checkIfValid();
        // Same narrowing read as getMaxLengthValue, for the optional "planState" column.
        if (proxyState.getRow$realm().isNull(columnInfo.planStateColumn)) {
            return null;
        }
        return (int) proxyState.getRow$realm().getLong(columnInfo.planStateColumn);
    }

    @Override
    public void setUnreadCountField(Integer value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.planStateColumn, row.getObjectKey(), true);
                return;
            }
            // Writes planStateColumn, not deleteDaysColumn; keeping these two keys apart is all
            // that separates this setter from setMaxLengthField.
            row.getTable().setLong(columnInfo.planStateColumn, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.planStateColumn);
            return;
        }
        proxyState.getRow$realm().setLong(columnInfo.planStateColumn, value);
    }

    @SuppressWarnings("cast")
    @Override
    public Double getRatingValue() {
        proxyState.getRealm$realm().checkIfValid();
        // Reads the optional "balanceAmount" double. Null comes back when the column holds null;
        // otherwise the value is boxed.
        if (proxyState.getRow$realm().isNull(columnInfo.balanceAmountColumn)) {
            return null;
        }
        return (double) proxyState.getRow$realm().getDouble(columnInfo.balanceAmountColumn);
    }

    @Override
    public void setRatingField(Double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.balanceAmountColumn, row.getObjectKey(), true);
                return;
            }
            // Non-null doubles go through the table call A with the row's key; null was already
            // handled by setNull just above.
            row.getTable().A(columnInfo.balanceAmountColumn, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.balanceAmountColumn);
            return;
        }
        proxyState.getRow$realm().setDouble(columnInfo.balanceAmountColumn, value);
    }

    @SuppressWarnings("cast")
    @Override
    public String getLocaleValue() {
        proxyState.getRealm$realm().checkIfValid();
        // Reads the optional "currency" string column.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.currencyColumn);
    }

    @Override
    public void setLocaleField(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.currencyColumn, row.getObjectKey(), true);
                return;
            }
            row.getTable().setString(columnInfo.currencyColumn, row.getObjectKey(), value, true);
            return;
        }
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.currencyColumn);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.currencyColumn, value);
    }

    @SuppressWarnings("cast")
    @Override
    public RealmList<ChatItemModel> getTagsValue() {
        proxyState.getRealm$realm().checkIfValid();
        // Returns the cached list when present, so repeated calls give the same RealmList
        // instance; checkIfValid still runs on every call.
        if (phones != null) {
            return phones;
        }
        // The RealmList wraps the row's OsList for "phones", so changes made through it act on the
        // stored list.
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.phonesColumn);
        phones = new RealmList<ChatItemModel>(ChatItemModel.class, osList, proxyState.getRealm$realm());
        return phones;
    }

    @Override
    public void setTagsField(RealmList<ChatItemModel> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields().contains("phones")) {
                return;
            }
            // Items for which RealmObject.w4 is false are passed through realm.N0 before linking, and
            // nulls are kept as they are. Unlike the link setters, this branch has no return, so
            // it falls through to the same list write used outside it.
            if (value != null && !value.isManaged()) {
                Realm realm = (Realm) proxyState.getRealm$realm();
                RealmList<ChatItemModel> original = value;
                // A fresh list is built, so the caller's list is not modified. Each unmanaged item
                // is replaced by its copy and the order is kept.
                value = new RealmList<ChatItemModel>();
                for (ChatItemModel item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealmOrUpdate(item));
                    }
                }
            }
        }

        // Both construction and normal calls reach this write, so checkIfValid also runs on the
        // construction path.
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.phonesColumn);
        // When value has as many items as osList.d0() reports, position i is overwritten through
        // a0 in order. For example, three items against three stored entries give three a0 calls
        // and no N call.
        if (value != null && value.size() == osList.d0()) {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                ChatItemModel linkedObject = value.get(i);
                // Each item goes through checkValidObject, and its object key is read from its
                // proxy state, so every element must be a managed proxy by now.
                proxyState.checkValidObject(linkedObject);
                osList.a0(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getObjectKey());
            }
        } else {
            // Otherwise N is called first. A null value stops right after it; a non-null value
            // then passes each key to m in order, so two items against three stored entries give
            // one N and two m calls.
            osList.N();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                ChatItemModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.m(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getObjectKey());
            }
        }
    }

    @SuppressWarnings("cast")
    @Override
    public RealmList<UserEmail> getInvitesValue() {
        proxyState.getRealm$realm().checkIfValid();
        // Cached like phones: the first call wraps the "emails" OsList, and later calls return
        // that same RealmList.
        if (emails != null) {
            return emails;
        }
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.emailsColumn);
        emails = new RealmList<UserEmail>(UserEmail.class, osList, proxyState.getRealm$realm());
        return emails;
    }

    @Override
    public void setInvitesField(RealmList<UserEmail> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields().contains("emails")) {
                return;
            }
            // Same copy step as setTagsField: a new list is built in order, with unmanaged
            // UserEmail items copied and nulls and managed items kept.
            if (value != null && !value.isManaged()) {
                Realm realm = (Realm) proxyState.getRealm$realm();
                RealmList<UserEmail> original = value;
                value = new RealmList<UserEmail>();
                for (UserEmail item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealmOrUpdate(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.emailsColumn);
        // Same size-equal branch as setTagsField: positions are overwritten through a0 when
        // value.size() matches osList.d0().
        if (value != null && value.size() == osList.d0()) {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                UserEmail linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.a0(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getObjectKey());
            }
        } else {
            // Sizes differ or value is null: N runs, then each key goes to m unless value is null.
            osList.N();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                UserEmail linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.m(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getObjectKey());
            }
        }
    }

    @SuppressWarnings("cast")
    @Override
    public RealmList<Application2> getContactsValue() {
        proxyState.getRealm$realm().checkIfValid();
        // Cached like phones, over the "applications" OsList.
        if (applications != null) {
            return applications;
        }
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.applicationsColumn);
        applications = new RealmList<Application2>(Application2.class, osList, proxyState.getRealm$realm());
        return applications;
    }

    @Override
    public void setContactsField(RealmList<Application2> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields().contains("applications")) {
                return;
            }
            // Same copy step as the other list setters, for Application2 items.
            if (value != null && !value.isManaged()) {
                Realm realm = (Realm) proxyState.getRealm$realm();
                RealmList<Application2> original = value;
                value = new RealmList<Application2>();
                for (Application2 item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealmOrUpdate(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.applicationsColumn);
        // Same two write paths as setTagsField, on the "applications" column.
        if (value != null && value.size() == osList.d0()) {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                Application2 linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.a0(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getObjectKey());
            }
        } else {
            osList.N();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                Application2 linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.m(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getObjectKey());
            }
        }
    }

    @Override
    @SuppressWarnings("cast,unchecked")
    public ProxyState<?> realmGet$proxyState() {
        // Exposes the state set by realm$injectObjectContext; the link and list setters read
        // linked objects' rows through this method.
        return proxyState;
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    public static UserProfileColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        // Each call builds a new column info from the given schema; nothing is cached here.
        return new UserProfileColumnInfo(schemaInfo);
    }

    public static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The counts 14 and 0 match the 14 persisted properties added below and the absence of
        // computed ones.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("", "UserProfile", false, 14, 0);
        // The trailing flags are primary key, indexed and required. "id" is the primary key and is
        // not required, so it may be null, which copyOrUpdate handles with findFirstNull.
        builder.addPersistedProperty("", "id", RealmFieldType.STRING, true, false, false);
        builder.addPersistedProperty("", "accountId", RealmFieldType.STRING, false, false, false);
        // Link and list properties are declared through b, passing the target class name in place
        // of the flags.
        builder.b("", "profile", RealmFieldType.OBJECT, "Profile");
        builder.b("", "plan", RealmFieldType.OBJECT, "Plan");
        builder.b("", "account", RealmFieldType.OBJECT, "RegisteredAccount");
        // hasPassword and autoDelete are the only properties with the required flag set, matching
        // their primitive boolean accessors.
        builder.addPersistedProperty("", "hasPassword", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "autoDelete", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("", "deleteDays", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "planState", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedProperty("", "balanceAmount", RealmFieldType.DOUBLE, false, false, false);
        builder.addPersistedProperty("", "currency", RealmFieldType.STRING, false, false, false);
        builder.b("", "phones", RealmFieldType.LIST, "UserPhone");
        builder.b("", "emails", RealmFieldType.LIST, "UserEmail");
        builder.b("", "applications", RealmFieldType.LIST, "Application");
        return builder.build();
    }

    public static UserProfileRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // Fills the thread-local context, runs the constructor that reads it, then clears it so a
        // later construction does not pick up this realm and row. false means setters called
        // during construction write nothing.
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(ProfileRecord2.class), false, Collections.<String>emptyList());
        UserProfileRealmProxy proxyObject = new UserProfileRealmProxy();
        objectContext.clear();
        return proxyObject;
    }

    public static ProfileRecord2 copyOrUpdate(Realm realm, UserProfileColumnInfo columnInfo, ProfileRecord2 object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Only an unfrozen proxy is checked here. A frozen object skips the check and goes on to
        // the cache lookup and copy like any other source.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
            if (cachedRealmObject.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = cachedRealmObject.realmGet$proxyState().getRealm$realm();
                // Objects bound to another thread are rejected. One from a different file on the
                // same thread falls through and is copied.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    // Same thread and same path means the object already lives in this realm, so
                    // it is returned without a copy and without consulting the cache.
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext realmContext = BaseRealm.objectContext.get();
        // The cache maps source objects to their managed copies for one copy operation, so an
        // object reached twice, or through a cycle, resolves to the same copy.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (ProfileRecord2) cachedRealmObject;
        }

        ProfileRecord2 realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(ProfileRecord2.class);
            final long pkColumnIndex = columnInfo.idColumn;
            // Reads the id through the source's getter, so a proxy source and a plain
            // ProfileRecord2 are handled alike.
            final String value = object.getProfileId();
            long rowIndex;
            if (value == null) {
                rowIndex = table.findFirstNull(pkColumnIndex);
            } else {
                rowIndex = table.findFirstString(pkColumnIndex, value);
            }
            // -1 means no row has this id, so the call falls back to copy and a new row is
            // created.
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                try {
                    // The context is cleared in finally, so an exception thrown while constructing
                    // cannot leave this realm and row in the thread-local slot.
                    realmContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new UserProfileRealmProxy();
                    // The proxy is cached before update runs, so a cycle leading back to this
                    // object finds it.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    realmContext.clear();
                }
            }
        }

        // For example, update true with id "u1" already stored goes to update on that row; update
        // false, or no row with "u1", goes to copy.
        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    public static ProfileRecord2 copy(Realm realm, UserProfileColumnInfo columnInfo, ProfileRecord2 newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A cache hit means this object was already copied in this operation, so the copy is
        // returned and no second row is created.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (ProfileRecord2) cachedRealmObject;
        }

        Table table = realm.getTable(ProfileRecord2.class);
        // Scalar values are collected in the builder first, and createNewObject then makes the row
        // with all of them at once, primary key included.
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.idColumn, newObject.getProfileId());
        builder.addString(columnInfo.accountIdColumn, newObject.getStatusTextValue());
        // isBlocked reads autoDeleteColumn and isOnline reads hasPasswordColumn, so each boolean
        // column here is filled from its own stored value.
        builder.S0(columnInfo.autoDeleteColumn, newObject.isBlocked());
        builder.S0(columnInfo.hasPasswordColumn, newObject.isOnline());
        // Nullable Integer and Double values are passed as they are, so a null in the source
        // becomes a null column in the copy.
        builder.X0(columnInfo.deleteDaysColumn, newObject.getMaxLengthValue());
        builder.X0(columnInfo.planStateColumn, newObject.getUnreadCountValue());
        builder.T0(columnInfo.balanceAmountColumn, newObject.getRatingValue());
        builder.addString(columnInfo.currencyColumn, newObject.getLocaleValue());

        // Create the underlying object and cache it before setting any object/objectlist references
        // This will allow us to break any circular dependencies by using the object cache.
        UserProfileRealmProxy realmObjectCopy = newProxyInstance(realm, builder.createNewObject());
        cache.put(newObject, realmObjectCopy);

        // Finally add all fields that reference other Realm Objects, either directly or through a list
        AccountProfile userObj = newObject.getUserValue();
        if (userObj == null) {
            realmObjectCopy.setUserField(null);
        } else {
            AccountProfile cacheuser = (AccountProfile) cache.get(userObj);
            if (cacheuser != null) {
                realmObjectCopy.setUserField(cacheuser);
            } else {
                realmObjectCopy.setUserField(ProfileRealmProxy.copyOrUpdate(realm, (ProfileRealmProxy.ProfileColumnInfo) realm.getSchema().getColumnInfo(AccountProfile.class), userObj, update, cache, flags));
            }
        }

        Plan avatarObj = newObject.getAvatarValue();
        if (avatarObj == null) {
            realmObjectCopy.setAvatarField(null);
        } else {
            Plan cacheplan = (Plan) cache.get(avatarObj);
            if (cacheplan != null) {
                realmObjectCopy.setAvatarField(cacheplan);
            } else {
                realmObjectCopy.setAvatarField(PlanRealmProxy.copyOrUpdate(realm, (PlanRealmProxy.ColumnInfo) realm.getSchema().getColumnInfo(Plan.class), avatarObj, update, cache, flags));
            }
        }

        RegisteredAccount privacyObj = newObject.getPrivacy();
        if (privacyObj == null) {
            realmObjectCopy.setPrivacyField(null);
        } else {
            RegisteredAccount cacheaccount = (RegisteredAccount) cache.get(privacyObj);
            if (cacheaccount != null) {
                realmObjectCopy.setPrivacyField(cacheaccount);
            } else {
                realmObjectCopy.setPrivacyField(RegisteredAccountRealmProxy.copyOrUpdate(realm, (RegisteredAccountRealmProxy.RegisteredAccountColumnInfo) realm.getSchema().getColumnInfo(RegisteredAccount.class), privacyObj, update, cache, flags));
            }
        }

        RealmList<ChatItemModel> tagsList = newObject.getTagsValue();
        // A null source list leaves the new list alone. Otherwise the list is cleared and refilled
        // in source order, each item taken from the cache or copied recursively.
        if (tagsList != null) {
            RealmList<ChatItemModel> tagsRealmList = realmObjectCopy.getTagsValue();
            tagsRealmList.clear();
            for (int i = 0; i < tagsList.size(); i++) {
                ChatItemModel tagsItem = tagsList.get(i);
                ChatItemModel cachetags = (ChatItemModel) cache.get(tagsItem);
                if (cachetags != null) {
                    tagsRealmList.add(cachetags);
                } else {
                    tagsRealmList.add(UserPhoneRealmProxy.copyOrUpdate(realm, (UserPhoneRealmProxy.UserPhoneColumnInfo) realm.getSchema().getColumnInfo(ChatItemModel.class), tagsItem, update, cache, flags));
                }
            }
        }

        RealmList<UserEmail> invitesList = newObject.getInvitesValue();
        if (invitesList != null) {
            RealmList<UserEmail> invitesRealmList = realmObjectCopy.getInvitesValue();
            invitesRealmList.clear();
            for (int i = 0; i < invitesList.size(); i++) {
                UserEmail invitesItem = invitesList.get(i);
                UserEmail cacheinvites = (UserEmail) cache.get(invitesItem);
                if (cacheinvites != null) {
                    invitesRealmList.add(cacheinvites);
                } else {
                    invitesRealmList.add(UserEmailRealmProxy.copyOrUpdate(realm, (UserEmailRealmProxy.UserEmailColumnInfo) realm.getSchema().getColumnInfo(UserEmail.class), invitesItem, update, cache, flags));
                }
            }
        }

        RealmList<Application2> contactsList = newObject.getContactsValue();
        if (contactsList != null) {
            RealmList<Application2> contactsRealmList = realmObjectCopy.getContactsValue();
            contactsRealmList.clear();
            for (int i = 0; i < contactsList.size(); i++) {
                Application2 contactsItem = contactsList.get(i);
                Application2 cachecontacts = (Application2) cache.get(contactsItem);
                if (cachecontacts != null) {
                    contactsRealmList.add(cachecontacts);
                } else {
                    contactsRealmList.add(ApplicationRealmProxy.copyOrUpdate(realm, (ApplicationRealmProxy.ApplicationColumnInfo) realm.getSchema().getColumnInfo(Application2.class), contactsItem, update, cache, flags));
                }
            }
        }

        // Returns the new proxy, which is also the value cached for newObject.
        return realmObjectCopy;
    }

    /**
     * Writes every field of newObject onto the existing row that realmObject wraps. Unlike copy,
     * nested objects are always passed with update true, and all values are collected first.
     */
    public static ProfileRecord2 update(Realm realm, UserProfileColumnInfo columnInfo, ProfileRecord2 realmObject, ProfileRecord2 newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        Table table = realm.getTable(ProfileRecord2.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.idColumn, newObject.getProfileId());
        builder.addString(columnInfo.accountIdColumn, newObject.getStatusTextValue());

        // Add all "object reference" fields
        AccountProfile userObj = newObject.getUserValue();
        // A null link is passed to b1 with its column; a present one goes to c1 together with the
        // cached or recursively updated object.
        if (userObj == null) {
            builder.b1(columnInfo.profileColumn);
        } else {
            AccountProfile cacheuser = (AccountProfile) cache.get(userObj);
            if (cacheuser != null) {
                builder.c1(columnInfo.profileColumn, cacheuser);
            } else {
                builder.c1(columnInfo.profileColumn, ProfileRealmProxy.copyOrUpdate(realm, (ProfileRealmProxy.ProfileColumnInfo) realm.getSchema().getColumnInfo(AccountProfile.class), userObj, true, cache, flags));
            }
        }

        Plan avatarObj = newObject.getAvatarValue();
        if (avatarObj == null) {
            builder.b1(columnInfo.planColumn);
        } else {
            Plan cacheplan = (Plan) cache.get(avatarObj);
            if (cacheplan != null) {
                builder.c1(columnInfo.planColumn, cacheplan);
            } else {
                builder.c1(columnInfo.planColumn, PlanRealmProxy.copyOrUpdate(realm, (PlanRealmProxy.ColumnInfo) realm.getSchema().getColumnInfo(Plan.class), avatarObj, true, cache, flags));
            }
        }

        RegisteredAccount privacyObj = newObject.getPrivacy();
        if (privacyObj == null) {
            builder.b1(columnInfo.registeredAccountColumn);
        } else {
            RegisteredAccount cacheaccount = (RegisteredAccount) cache.get(privacyObj);
            if (cacheaccount != null) {
                builder.c1(columnInfo.registeredAccountColumn, cacheaccount);
            } else {
                builder.c1(columnInfo.registeredAccountColumn, RegisteredAccountRealmProxy.copyOrUpdate(realm, (RegisteredAccountRealmProxy.RegisteredAccountColumnInfo) realm.getSchema().getColumnInfo(RegisteredAccount.class), privacyObj, true, cache, flags));
            }
        }

        builder.S0(columnInfo.autoDeleteColumn, newObject.isBlocked());
        builder.S0(columnInfo.hasPasswordColumn, newObject.isOnline());
        builder.X0(columnInfo.deleteDaysColumn, newObject.getMaxLengthValue());
        builder.X0(columnInfo.planStateColumn, newObject.getUnreadCountValue());
        builder.T0(columnInfo.balanceAmountColumn, newObject.getRatingValue());
        builder.addString(columnInfo.currencyColumn, newObject.getLocaleValue());

        RealmList<ChatItemModel> tagsList = newObject.getTagsValue();
        // Lists are rebuilt in full from the source. A null source list is handed to d1 as a new
        // empty list rather than being skipped, unlike in copy.
        if (tagsList != null) {
            RealmList<ChatItemModel> tagsRealmList = new RealmList<ChatItemModel>();
            for (int i = 0; i < tagsList.size(); i++) {
                ChatItemModel tagsItem = tagsList.get(i);
                ChatItemModel cachetags = (ChatItemModel) cache.get(tagsItem);
                if (cachetags != null) {
                    tagsRealmList.add(cachetags);
                } else {
                    tagsRealmList.add(UserPhoneRealmProxy.copyOrUpdate(realm, (UserPhoneRealmProxy.UserPhoneColumnInfo) realm.getSchema().getColumnInfo(ChatItemModel.class), tagsItem, true, cache, flags));
                }
            }
            builder.d1(columnInfo.phonesColumn, tagsRealmList);
        } else {
            builder.d1(columnInfo.phonesColumn, new RealmList<ChatItemModel>());
        }

        RealmList<UserEmail> invitesList = newObject.getInvitesValue();
        if (invitesList != null) {
            RealmList<UserEmail> invitesRealmList = new RealmList<UserEmail>();
            for (int i = 0; i < invitesList.size(); i++) {
                UserEmail invitesItem = invitesList.get(i);
                UserEmail cacheinvites = (UserEmail) cache.get(invitesItem);
                if (cacheinvites != null) {
                    invitesRealmList.add(cacheinvites);
                } else {
                    invitesRealmList.add(UserEmailRealmProxy.copyOrUpdate(realm, (UserEmailRealmProxy.UserEmailColumnInfo) realm.getSchema().getColumnInfo(UserEmail.class), invitesItem, true, cache, flags));
                }
            }
            builder.d1(columnInfo.emailsColumn, invitesRealmList);
        } else {
            builder.d1(columnInfo.emailsColumn, new RealmList<UserEmail>());
        }

        RealmList<Application2> contactsList = newObject.getContactsValue();
        if (contactsList != null) {
            RealmList<Application2> contactsRealmList = new RealmList<Application2>();
            for (int i = 0; i < contactsList.size(); i++) {
                Application2 contactsItem = contactsList.get(i);
                Application2 cachecontacts = (Application2) cache.get(contactsItem);
                if (cachecontacts != null) {
                    contactsRealmList.add(cachecontacts);
                } else {
                    contactsRealmList.add(ApplicationRealmProxy.copyOrUpdate(realm, (ApplicationRealmProxy.ApplicationColumnInfo) realm.getSchema().getColumnInfo(Application2.class), contactsItem, true, cache, flags));
                }
            }
            builder.d1(columnInfo.applicationsColumn, contactsRealmList);
        } else {
            builder.d1(columnInfo.applicationsColumn, new RealmList<Application2>());
        }

        // Applies the values collected above to the existing row in one call; nothing before this
        // point changes the stored object.
        builder.updateExistingTopLevelObject();

        // Returns the proxy created in copyOrUpdate, so the caller gets an accessor over the
        // updated row rather than newObject.
        return realmObject;
    }

    @Override
    public String toString() {
        // When RealmObject.y4(this) is false, a fixed text is returned and no field is read.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Builds text such as UserProfile = proxy[{id:u1},{accountId:null},...]. Links appear only
        // as a type name or null and lists only as their size, so no linked object's fields are
        // read.
        StringBuilder stringBuilder = new StringBuilder("UserProfile = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(getProfileId() != null ? getProfileId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{accountId:");
        stringBuilder.append(getStatusTextValue() != null ? getStatusTextValue() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{profile:");
        stringBuilder.append(getUserValue() != null ? "Profile" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{plan:");
        stringBuilder.append(getAvatarValue() != null ? "Plan" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{account:");
        stringBuilder.append(getPrivacy() != null ? "RegisteredAccount" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{hasPassword:");
        // hasPassword is printed from isOnline and autoDelete from isBlocked, matching the columns
        // those getters read.
        stringBuilder.append(isOnline());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{autoDelete:");
        stringBuilder.append(isBlocked());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{deleteDays:");
        // Nullable values are read twice, once for the null test and once for the text.
        stringBuilder.append(getMaxLengthValue() != null ? getMaxLengthValue() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{planState:");
        stringBuilder.append(getUnreadCountValue() != null ? getUnreadCountValue() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{balanceAmount:");
        stringBuilder.append(getRatingValue() != null ? getRatingValue() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{currency:");
        stringBuilder.append(getLocaleValue() != null ? getLocaleValue() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{phones:");
        stringBuilder.append("RealmList<UserPhone>[").append(getTagsValue().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{emails:");
        stringBuilder.append("RealmList<UserEmail>[").append(getInvitesValue().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{applications:");
        stringBuilder.append("RealmList<Application>[").append(getContactsValue().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Hashes only realm path, table name and object key; equals requires all three to match,
        // so equal proxies always have equal hashes.
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit key into an int: key 5 gives 5, while key 4294967297 gives (int)
        // 4294967296, which is 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only proxies of exactly this class can be equal, so a ProfileRecord2 that is not a proxy
        // never equals one.
        if (o == null || UserProfileRealmProxy.class != o.getClass()) return false;

        UserProfileRealmProxy aUserProfile = (UserProfileRealmProxy)o;

        BaseRealm realm = proxyState.getRealm$realm();
        BaseRealm otherRealm = aUserProfile.proxyState.getRealm$realm();
        String path = realm.getPath();
        String otherPath = otherRealm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        // Beyond the same file, both realms must match in frozen state and version, so the same
        // row seen at two versions compares unequal.
        if (realm.isFrozen() != otherRealm.isFrozen()) return false;
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aUserProfile.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Last, the object keys must match; together with the table name, this identifies the same
        // row.
        if (proxyState.getRow$realm().getObjectKey() != aUserProfile.proxyState.getRow$realm().getObjectKey()) return false;

        return true;
    }

}
