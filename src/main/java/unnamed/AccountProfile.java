/*
 * Holds one account's profile as a Realm object and turns it into the names, phones and avatar
 * paths the screens show. Its fields are read and written through realmGet$/realmSet$ pairs,
 * public getters and setters, and many alias methods that map other names onto the same fields.
 * The contact records that hold this account are queried lazily and cached in contacts.
 * getFirstContactId and getDisplayNameOrDefault fall back to the newest of those records when the
 * profile's own phone or name is missing, or when a contact's name takes precedence.
 * getProfileName also posts a profile request over the socket once the lastSeenTime deadline has
 * passed.
 */
package unnamed;

import android.text.TextUtils;

import app.utils.protocols.AccountMethods;
import app.utils.protocols.ProtocolMethods;

import io.realm.Realm;
import io.realm.Sort;

import java.util.UUID;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;

public class AccountProfile extends RealmObject implements ProfileInfo {
    public String uuid;
    public String userId;
    public String username;
    public String firstName;
    /**
     * Lower-case copy of firstName used for searching; setFirstNameAndLower and setFirstName keep
     * the two in step, while setSearchName writes only this copy.
     */
    public String lowerFirstName;
    public String lastName;
    public String lowerLastName;
    public String nickname;
    public String bio;
    public String displayName;
    public String secondaryPhone;
    /**
     * Starts at 0 from the constructor, so for another account the first getProfileName call while
     * the socket is connected always sends a request.
     */
    public long lastSeenTime;
    public long lastActivityTime;
    public String phone;
    public String state;
    public String statusText;

    /**
     * Cache for realmGet$contacts; null means not yet queried, and realmSet$contacts(null) forces
     * a fresh query on the next read.
     */
    public RealmResults<ChatRecord> contacts;

    @Override
    public String realmGet$uuid() {
        return uuid;
    }

    public String getUuid() {
        return realmGet$uuid();
    }

    @Override
    public String realmGet$userId() {
        return userId;
    }

    public String getUserId() {
        return realmGet$userId();
    }

    @Override
    public String realmGet$username() {
        return username;
    }

    @Override
    public String realmGet$firstName() {
        return firstName;
    }

    public String getFirstName() {
        return realmGet$firstName();
    }

    @Override
    public String realmGet$lastName() {
        return lastName;
    }

    public String getLastName() {
        return realmGet$lastName();
    }

    @Override
    public String realmGet$nickname() {
        return nickname;
    }

    public String getNickname() {
        return realmGet$nickname();
    }

    @Override
    public String realmGet$bio() {
        return bio;
    }

    public String getBio() {
        return realmGet$bio();
    }

    @Override
    public long realmGet$lastActivityTime() {
        return lastActivityTime;
    }

    public long getLastActivityTime() { return realmGet$lastActivityTime(); }

    @Override
    public String realmGet$phone() {
        return phone;
    }

    public String getPhone() {
        return realmGet$phone();
    }

    @Override
    public String realmGet$state() {
        return state;
    }

    public String getState() {
        return realmGet$state();
    }

    /**
     * The contacts whose profiles hold this account (a backlink), queried on first use.
     */
    public RealmResults realmGet$contacts() {
        // Queries only when nothing is cached and userId is set; with userId null it returns null,
        // which getFirstContactId and getDisplayNameOrDefault check before use. The query matches
        // ChatRecord rows whose profiles list holds this accountId, and the results are kept, so a
        // later setUserId does not change them until the cache is cleared.
        if (contacts == null && userId != null) {
            contacts = Realm.getDefaultInstance().where(ChatRecord.class).equalTo("profiles.accountId", userId).findAll();
        }
        return contacts;
    }

    public RealmResults<ChatRecord> getContactsAll() {
        return realmGet$contacts();
    }

    public void realmSet$contacts(RealmResults value) {
        contacts = value;
    }
    public void realmSet$uuid(String uuid) {
        this.uuid = uuid;
    }

    public void realmSet$userId(String userId) {
        this.userId = userId;
    }

    public void setUserId(String value) {
        realmSet$userId(value);
    }

    public void realmSet$username(String username) {
        this.username = username;
    }

    public void setUsername(String value) {
        realmSet$username(value);
    }

    public void realmSet$firstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Stores the name and its lower-case form in one step, using the default locale; null clears
     * both. For example "Ali" stores "Ali" and "ali".
     */
    public void setFirstNameAndLower(String value) {
        realmSet$firstName(value);
        realmSet$lowerFirstName(value == null ? null : value.toLowerCase());
    }

    public void realmSet$lastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLastNameAndLower(String value) {
        realmSet$lastName(value);
        realmSet$lowerLastName(value == null ? null : value.toLowerCase());
    }

    public void realmSet$nickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNickname(String value) {
        realmSet$nickname(value);
    }

    public void realmSet$bio(String bio) {
        this.bio = bio;
    }

    public void setBio(String value) {
        realmSet$bio(value);
    }

    public void realmSet$lastSeenTime(long lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }

    public void setLastSeenTime(long value) {
        realmSet$lastSeenTime(value);
    }

    public void realmSet$phone(String phone) {
        this.phone = phone;
    }

    public void setPhone(String value) {
        realmSet$phone(value);
    }

    public void realmSet$state(String state) {
        this.state = state;
    }

    public void setState(String value) {
        realmSet$state(value);
    }

    /**
     * When this object is a Realm proxy, its object context is injected before the defaults below
     * are written through the realmSet$ methods.
     */
    public AccountProfile() {
        if (this instanceof RealmObjectProxy)
            ((RealmObjectProxy)this).realm$injectObjectContext();

        // Defaults: a fresh random upper-case UUID as the id, username "OFF", state "INACTIVE" so
        // that both isActive and isDeleted are false, and both times 0.
        realmSet$uuid(UUID.randomUUID().toString().toUpperCase());
        realmSet$contacts(null);
        realmSet$username("OFF");
        realmSet$state("INACTIVE");
        realmSet$lastSeenTime(0);
        realmSet$lastActivityTime(0);
    }

    public void realmSet$lastActivityTime(long lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
    }

    public void setLastActivityTime(long value) {
        realmSet$lastActivityTime(value);
    }

    public boolean isDeleted() {
        return "DELETED".equals(realmGet$state());
    }

    public boolean isActive() {
        return "ACTIVE".equals(realmGet$state());
    }

    public String getFirstContactId() {
        // Prefers the stored phones, then falls back to the newest linked contact
        String firstContact = getPhone();
        if (firstContact == null) {
            firstContact = getSecondaryPhone();
            // The contact fallback runs only when both phones are null (an empty string counts as
            // present) and at least one record exists; it takes the first record after sorting by
            // localId and then by contactId, both descending.
            if (firstContact == null && realmGet$contacts() != null && realmGet$contacts().size() > 0)
                firstContact = ((ChatRecord) realmGet$contacts().sort("localId", Sort.DESCENDING).sort("contactId", Sort.DESCENDING).first()).getContactId();
        }

        return firstContact;
    }

    public String getDisplayNameOrDefault(boolean highPriority) {
        // A deleted account always shows the fixed deleted-account string, whatever names or
        // contacts it has.
        if (isDeleted())
            return AppController.getStringRes(R.string.account_deleted);


        String name = buildFullName(false);

        // Contacts are consulted only for someone other than the signed-in account, so the user's
        // own profile keeps its own name; a null signed-in id or a null userId skips this block.
        if (AccountStore.getAccountId() != null &&
                realmGet$userId() != null &&
                !AccountStore.getAccountId().equals(realmGet$userId()) &&
                realmGet$contacts() != null &&
                realmGet$contacts().size() > 0)
        {
            ChatRecord contact = (ChatRecord) realmGet$contacts().sort("localId", Sort.DESCENDING)
                    .sort("contactId", Sort.DESCENDING).first();

            // The contact's display name wins when the profile has no name of its own, or when the
            // contact has a name and a non-null source other than "interaction"; otherwise the
            // profile's name is kept.
            if (TextUtils.isEmpty(name) ||
                    (contact.getName() != null &&
                            contact.getSource() != null && !"interaction".equals(contact.getSource()))) {
                name = contact.getDisplayName(true);
            }
        }

        // With highPriority, a name of two or more space-separated words is shortened to the
        // first: "Ali Karimov" gives "Ali", while "Ali" stays whole.
        if (highPriority && name != null && name.trim().split(" ").length > 1) {
            return name.split(" ")[0];
        }

        // A name still empty or null after the contact step falls back to the localized default
        // user string.
        if (TextUtils.isEmpty(name))
            return AppController.getInstance().getString(R.string.user);

        return name;
    }

    /**
     * Returns username at once. The request is a side effect, sent only for another account, after
     * the deadline and while WebSocketClient.connected is true; it is posted to the main thread
     * rather than sent inline.
     */
    public String getProfileName() {
        if (!AccountStore.getAccountId().equals(realmGet$userId()) &&
                System.currentTimeMillis() > realmGet$lastSeenTime() &&
                WebSocketClient.connected) {

            // Copied to a local so the lambda captures the id as it is at this moment.
            String userId = realmGet$userId();
            AppController.postToMain(() ->
                    WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetProfile,
                            new AccountMethods.Request.GetProfile(new String[]{userId})));
        }

        return realmGet$username();
    }

    /**
     * Builds "first last" from the trimmed names and uses either one alone when the other is
     * blank; the nickname, untrimmed, is used only when both names are null or blank. Example:
     * first " Ali ", last null, nickname "ak" gives "Ali"; both names blank gives "ak"; all empty
     * gives "" unless returnDefault asks for the localized default.
     */
    public String buildFullName(boolean returnDefault) {
        String result = "";

        if (realmGet$firstName() != null && !realmGet$firstName().trim().isEmpty())
            result = realmGet$firstName().trim();

        // The trailing else-if pairs with this outer if, so the nickname check runs only when
        // lastName is null or blank.
        if (realmGet$lastName() != null && !realmGet$lastName().trim().isEmpty())
            if (TextUtils.isEmpty(result)) result = realmGet$lastName().trim();
            else result += " " + realmGet$lastName().trim();
        else if (TextUtils.isEmpty(result) && !TextUtils.isEmpty(realmGet$nickname()))
            result = realmGet$nickname();

        if (returnDefault && TextUtils.isEmpty(result))
            result = AppController.getInstance().getString(R.string.user);

        return result;
    }

    @Override
    public long realmGet$lastSeenTime() {
        return this.lastSeenTime;
    }

    @Override
    public String realmGet$lowerFirstName() {
        return lowerFirstName;
    }

    @Override
    public String realmGet$lowerLastName() {
        return lowerLastName;
    }

    @Override
    public String realmGet$statusText() {
        return this.statusText;
    }

    public String getStatusText() {
        return realmGet$statusText();
    }

    public void realmSet$lowerLastName(String value) {
        lowerLastName = value;
    }

    public void realmSet$statusText(String statusText) {
        this.statusText = statusText;
    }

    public void setStatusText(String value) {
        realmSet$statusText(value);
    }

    public void realmSet$lowerFirstName(String value) {
        lowerFirstName = value;
    }

    @Override
    public String realmGet$displayName() {
        return displayName;
    }

    public String getDisplayName() {
        return realmGet$displayName();
    }

    public void realmSet$displayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayName(String value) {
        realmSet$displayName(value);
    }

    @Override
    public String realmGet$secondaryPhone() {
        return secondaryPhone;
    }

    public String getSecondaryPhone() {
        return realmGet$secondaryPhone();
    }

    public void realmSet$secondaryPhone(String secondaryPhone) {
        this.secondaryPhone = secondaryPhone;
    }

    public void setSecondaryPhone(String value) {
        realmSet$secondaryPhone(value);
    }

    /*
     * Schema names for the fields above: id is uuid, accountId is userId, userName is username,
     * searchName and searchLastName are the lower-case names, accountStatus is state ("ACTIVE",
     * "DELETED"), customStatus is statusText, ttl is lastSeenTime (the time the profile is fetched
     * again) and lastOnline is lastActivityTime. Avatars: remoteAvatarUrl is the server's file,
     * thumbnail its small version, localAvatarUrl and smallAvatarPath the downloaded files.
     */
    public String remoteAvatarUrl;
    public String thumbnail;
    public String localAvatarUrl;
    public String smallAvatarPath;
    public String emojiStatus;
    /** Presence: "OFF" when offline, then getLastSeen tells since when. */
    public String presence = "OFF";

    /**
     * From here on most members are aliases in which several names read or write one field:
     * setTtl, setCacheExpiry and setNextUpdateTime all write lastSeenTime, and getAvatarUrl,
     * getPhotoFile and getDownloadKey all return remoteAvatarUrl.
     */
    public String getId() { return uuid; }
    public void setId(String value) { uuid = value; }
    public String getAccountId() { return userId; }
    public void setAccountId(String value) { userId = value; }
    public String getUsername() { return username; }
    public String getUserName() { return username; }
    public void setUserName(String value) { username = value; }
    /** The username to show after "@", or null when the account has none (an empty one). */
    public String getHandle() { return username == null || username.isEmpty() ? null : username; }
    public String getAccountName() { return username; }
    public String getSearchName() { return lowerFirstName; }
    /**
     * Writes only the lower-case copy; firstName itself is left unchanged.
     */
    public void setSearchName(String value) { lowerFirstName = value; }
    public String getLowerFirstName() { return lowerFirstName; }
    public String getSearchLastName() { return lowerLastName; }
    public void setSearchLastName(String value) { lowerLastName = value; }
    public String getLowerLastName() { return lowerLastName; }
    /**
     * Computed on each call with the default locale; nothing is stored.
     */
    public String getLowerUserId() { return userId == null ? null : userId.toLowerCase(); }
    /**
     * Routes through setFirstNameAndLower so that the search copy follows the name.
     */
    public void setFirstName(String value) { setFirstNameAndLower(value); }
    public void setLastName(String value) { setLastNameAndLower(value); }
    public String getFirstNameValue() { return firstName; }
    public String getLastNameValue() { return lastName; }
    public String getName() { return buildFullName(false); }
    /**
     * Unlike getName(), this overload applies the deleted-account, contact and default-user rules
     * of getDisplayNameOrDefault.
     */
    public String getName(boolean highPriority) { return getDisplayNameOrDefault(highPriority); }
    public String getAccountStatus() { return state; }
    public void setAccountStatus(String value) { state = value; }
    /** An account that uses the app: the server reports it active. */
    public boolean isRegistered() { return isActive(); }
    public boolean isAppUser() { return isActive(); }
    public String getCustomStatus() { return statusText; }
    public void setCustomStatus(String value) { statusText = value; }
    /**
     * Writes statusText, the same field as setCustomStatus; the presence field changes only
     * through setPresenceState.
     */
    public void setPresenceStatus(String value) { statusText = value; }
    public String getLastSeenText() { return statusText; }
    public String getStatusEmoji() { return emojiStatus; }
    public void setStatusEmoji(String value) { emojiStatus = value; }
    public void setEmojiStatus(String value) { emojiStatus = value; }
    public void setPresenceEmoji(String value) { emojiStatus = value; }
    public String getStatusPrefix() { return emojiStatus; }
    public String getStatus() { return presence; }
    public String getPresenceStatus() { return presence; }
    public void setPresenceState(String value) { presence = value; }
    public boolean isPresenceVisible() { return !"OFF".equals(presence); }
    public long getLastSeenTime() { return lastSeenTime; }
    public long getLastSeen() { return lastSeenTime; }
    public void setTtl(long value) { lastSeenTime = value; }
    public void setCacheExpiry(long value) { lastSeenTime = value; }
    public void setNextUpdateTime(long value) { lastSeenTime = value; }
    public void setLastOnline(long value) { lastActivityTime = value; }
    public String getAvatarUrl() { return remoteAvatarUrl; }
    public void setAvatarUrl(String value) { remoteAvatarUrl = value; }
    public void setRemoteAvatarUrl(String value) { remoteAvatarUrl = value; }
    public String getPhotoUrl() { return remoteAvatarUrl; }
    public void setPhotoUrl(String value) { remoteAvatarUrl = value; }
    public void setPhotoId(String value) { remoteAvatarUrl = value; }
    public String getPhotoFile() { return remoteAvatarUrl; }
    public String getDownloadUrl() { return remoteAvatarUrl; }
    public String getDownloadKey() { return remoteAvatarUrl; }
    public String getThumbnailUrl() { return thumbnail; }
    public void setThumbnailUrl(String value) { thumbnail = value; }
    public void setThumbnail(String value) { thumbnail = value; }
    public String getAvatarThumbnailUrl() { return thumbnail; }
    public String getLocalAvatarPath() { return localAvatarUrl; }
    public void setLocalAvatarUrl(String value) { localAvatarUrl = value; }
    public String getLargeAvatarPath() { return localAvatarUrl; }
    public void setLargeAvatarPath(String value) { localAvatarUrl = value; }
    public void setAvatar(String value) { localAvatarUrl = value; }
    public String getAvatarFull() { return localAvatarUrl; }
    public String getPhotoLarge() { return localAvatarUrl; }
    public String getPhotoPath() { return localAvatarUrl; }
    public String getLocalFile() { return localAvatarUrl; }
    public String getAvatarKey() { return localAvatarUrl; }
    public String getSmallAvatarPath() { return smallAvatarPath; }
    public void setSmallAvatarPath(String value) { smallAvatarPath = value; }
    public void setSmallAvatar(String value) { smallAvatarPath = value; }
    public String getAvatarThumbnail() { return smallAvatarPath; }
    /** The best downloaded avatar: the large file, else the small one. */
    public String getAvatar() { return localAvatarUrl != null ? localAvatarUrl : smallAvatarPath; }
    /** The file name the avatar downloads to. */
    public String getFileName() { return uuid + ".jpg"; }
    /** True while the avatar file is still to be downloaded. */
    public boolean isDownloading() { return remoteAvatarUrl != null && localAvatarUrl == null; }
    public RealmResults<ChatRecord> getContacts() { return realmGet$contacts(); }
    public RealmResults<ChatRecord> getRecords() { return realmGet$contacts(); }

    /**
     * Registers the listener among Realm's change listeners for this object, so it is called when
     * this object's stored fields change; nothing here removes it.
     */
    public void setDownloadListener(ResultListener<AccountProfile> listener) {
        addChangeListener(listener);
    }

    /**
     * Same as buildFullName: it uses only the profile's own names and nickname, without the
     * contact lookup that getName(boolean) performs.
     */
    public String getDisplayName(boolean returnDefault) { return buildFullName(returnDefault); }
    public String getAvatarPath() { return getAvatar(); }
    public String getPhotoMedium() { return thumbnail; }
    public String getPhotoSmall() { return smallAvatarPath; }
    public String getRecipientKey() { return userId; }
}
