/*
 * A Realm-persisted profile record whose public fields hold the stored values. Each value is
 * reached through a raw accessor pair, with the getters marked @Override implementing
 * UserProfileRealmInterface, and through public wrappers that only delegate to those pairs. A few
 * extra accessors reach the same fields directly. The constructor lets a Realm proxy inject its
 * context and then sets defaults, so new unmanaged instances start with empty lists and zero
 * counts rather than nulls.
 */
package unnamed;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class ProfileRecord2 extends RealmObject implements UserProfileRealmInterface {

    /**
     * Starts as the fixed placeholder "profileId" until setProfileId replaces it.
     */
    public String id;
    public String statusMessage;
    /**
     * Shared by getUser, getUserValue and setUserField, and by getProfile and setProfile.
     */
    public AccountProfile u_profile;
    public Plan avatar;
    public RegisteredAccount p_settings;
    public boolean is_blocked;
    public boolean is_online;
    public Double rating;
    public String l_code;
    /**
     * Also returned by getPhones.
     */
    public RealmList<ChatItemModel> tags;
    public RealmList<Application2> contacts;
    public RealmList<UserEmail> invites;
    /**
     * Defaults to 180.
     */
    public Integer m_length;
    /**
     * Also returned by getLevel.
     */
    public Integer unread_count;

    /**
     * Defaults are not blocked, offline, max length 180, unread count 0, rating 0.0, placeholder
     * id and three new empty lists. The proxy branch runs only for a Realm-generated subclass,
     * before any default is set. Status, user, avatar, privacy settings and locale start null.
     */
    public ProfileRecord2() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setProfileId("profileId");
        setBlockedField(false);
        setOnlineField(false);
        setMaxLengthField(180);
        setUnreadCountField(0);
        setRatingField(0.0);
        setTagsField(new RealmList<>());
        setInvitesField(new RealmList<>());
        setContactsField(new RealmList<>());
    }

    /**
     * The public wrappers from here to setUser each delegate to a raw accessor below. They add no
     * checks, so nulls pass straight through to the fields.
     */
    public boolean checkOnline() {
        return isOnline();
    }

    public RegisteredAccount getPrivacySettings() {
        return getPrivacy();
    }

    public String getStatus() {
        return getStatusTextValue();
    }

    public RealmList<Application2> getContacts() {
        return getContactsValue();
    }

    public Double getRating() {
        return getRatingValue();
    }

    public String getLocale() {
        return getLocaleValue();
    }

    public Integer getMaxLength() {
        return getMaxLengthValue();
    }

    public RealmList<UserEmail> getInvites() {
        return getInvitesValue();
    }

    public RealmList<ChatItemModel> getTags() {
        return getTagsValue();
    }

    public Plan getAvatar() {
        return getAvatarValue();
    }

    public Integer getUnreadCount() {
        return getUnreadCountValue();
    }

    public AccountProfile getUser() {
        return getUserValue();
    }

    public void setPrivacy(RegisteredAccount privacy) {
        setPrivacyField(privacy);
    }

    public void setStatusText(String statusText) {
        setStatusTextField(statusText);
    }

    public void setBlocked(boolean blocked) {
        setBlockedField(blocked);
    }

    public void setRating(Double rating) {
        setRatingField(rating);
    }

    public void setLocale(String locale) {
        setLocaleField(locale);
    }

    public void setMaxLength(Integer maxLength) {
        setMaxLengthField(maxLength);
    }

    public void setOnline(boolean online) {
        setOnlineField(online);
    }

    public void setAvatar(Plan avatar) {
        setAvatarField(avatar);
    }

    public void setUnreadCount(Integer unreadCount) {
        setUnreadCountField(unreadCount);
    }

    public void setUser(AccountProfile user) {
        setUserField(user);
    }

    /**
     * The raw accessors below map interface names to fields with different names, such as
     * statusMessage, u_profile, p_settings, l_code and m_length. This is the only place that
     * mapping is defined.
     */
    @Override
    public String getStatusTextValue() {
        return statusMessage;
    }

    public void setStatusTextField(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    @Override
    public AccountProfile getUserValue() {
        return u_profile;
    }

    public void setUserField(AccountProfile user) {
        this.u_profile = user;
    }

    @Override
    public Plan getAvatarValue() {
        return avatar;
    }

    public void setAvatarField(Plan avatar) {
        this.avatar = avatar;
    }

    @Override
    public RegisteredAccount getPrivacy() {
        return p_settings;
    }

    public void setPrivacyField(RegisteredAccount privacy) {
        this.p_settings = privacy;
    }

    @Override
    public boolean isBlocked() {
        return is_blocked;
    }

    public void setBlockedField(boolean blocked) {
        this.is_blocked = blocked;
    }

    @Override
    public Double getRatingValue() {
        return rating;
    }

    public void setRatingField(Double rating) {
        this.rating = rating;
    }

    @Override
    public String getLocaleValue() {
        return l_code;
    }

    public void setLocaleField(String locale) {
        this.l_code = locale;
    }

    @Override
    public RealmList<ChatItemModel> getTagsValue() {
        return tags;
    }

    public void setTagsField(RealmList<ChatItemModel> tags) {
        this.tags = tags;
    }

    @Override
    public RealmList<Application2> getContactsValue() {
        return contacts;
    }

    public void setContactsField(RealmList<Application2> contacts) {
        this.contacts = contacts;
    }

    @Override
    public RealmList<UserEmail> getInvitesValue() {
        return invites;
    }

    public void setInvitesField(RealmList<UserEmail> invites) {
        this.invites = invites;
    }

    @Override
    public Integer getMaxLengthValue() {
        return m_length;
    }

    public void setMaxLengthField(Integer maxLength) {
        this.m_length = maxLength;
    }

    @Override
    public boolean isOnline() {
        return is_online;
    }

    public void setOnlineField(boolean online) {
        this.is_online = online;
    }

    @Override
    public Integer getUnreadCountValue() {
        return unread_count;
    }

    public void setUnreadCountField(Integer unreadCount) {
        this.unread_count = unreadCount;
    }

    /**
     * Returns the id field, which holds the placeholder until set.
     */
    @Override
    public String getProfileId() {
        return id;
    }

    public void setProfileId(String id) {
        this.id = id;
    }

    /**
     * Same field as getUserValue and setUserField, reached without the wrapper layer.
     */
    public AccountProfile getProfile() { return u_profile; }
    public void setProfile(AccountProfile value) { u_profile = value; }
    /** The account level (plan state) the server reports. */
    public Integer getLevel() { return unread_count; }

    /** Stops the listeners a screen added to this account. */
    public void close() {
        // Removes every change listener registered on this object, whoever added it.
        removeAllChangeListeners();
    }
    /**
     * The same list object as getTagsValue returns.
     */
    public RealmList<ChatItemModel> getPhones() { return tags; }
}
