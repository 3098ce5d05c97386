package unnamed;

import io.realm.RealmList;

/**
 * Accessors of the stored "UserProfile" objects ({@link ProfileRecord2}) that the generated
 * {@link UserProfileRealmProxy} shares with its model.
 */
public interface UserProfileRealmInterface {
    String getStatusTextValue();
    AccountProfile getUserValue();
    Plan getAvatarValue();
    RegisteredAccount getPrivacy();
    boolean isBlocked();
    Double getRatingValue();
    String getLocaleValue();
    RealmList<ChatItemModel> getTagsValue();
    RealmList<Application2> getContactsValue();
    RealmList<UserEmail> getInvitesValue();
    Integer getMaxLengthValue();
    boolean isOnline();
    Integer getUnreadCountValue();
    String getProfileId();
}
