package unnamed;

import io.realm.RealmList;

/**
 * Accessors of the stored sticker pack objects ({@link UserProfile}).
 */
public interface UserProfileRealmProxyInterface {
    String realmGet$username();
    String realmGet$phoneNumber();
    long realmGet$createdAt();
    String realmGet$email();
    String realmGet$displayName();
    RealmList realmGet$photos();
    long realmGet$lastSeen();
    String realmGet$avatarUrl();
    boolean realmGet$notificationsEnabled();
    boolean realmGet$blocked();
    String realmGet$bio();
    boolean realmGet$verified();
    boolean realmGet$online();
    boolean realmGet$premium();
    int realmGet$level();
}
