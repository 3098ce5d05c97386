/*
 * A Realm object holding a user's profile data: identity, contact, status flags, level, timestamps
 * and a list of Sticker items. Getters read through the realmGet$ accessors, while setters write
 * the fields directly. The constructor injects a Realm proxy's context first, then sets the
 * defaults. The same fields are also exposed as a sticker pack's icon and sticker list, alongside
 * a separate packageId.
 */
package unnamed;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class UserProfile extends RealmObject implements UserProfileRealmProxyInterface {
    public String avatarUrl;
    public boolean blocked;
    public String bio;
    public long createdAt;
    public String displayName;
    public String email;
    /**
     * Starts at 0; changeLevel and setLevel both write it.
     */
    public int level;
    public long lastSeen;
    public boolean notificationsEnabled;
    public boolean online;
    /**
     * Starts as an empty, unmanaged RealmList set by the constructor rather than null.
     */
    public RealmList<Sticker> photos;
    public String phoneNumber;
    public boolean premium;
    public boolean verified;
    public String username;

    /**
     * Reads through realmGet$phoneNumber rather than the field, as the other getters here do, so
     * an override of the accessor decides the value returned.
     */
    public String getPhoneNumber() {
        return realmGet$phoneNumber();
    }

    public String getEmail() {
        return realmGet$email();
    }

    public String getUsername() {
        return realmGet$username();
    }

    public String getDisplayName() {
        return realmGet$displayName();
    }

    public long getLastSeen() {
        return realmGet$lastSeen();
    }

    public RealmList<Sticker> getPhotos() {
        return realmGet$photos();
    }

    public boolean isVerified() {
        return realmGet$verified();
    }

    public boolean isNotificationsEnabled() {
        return realmGet$notificationsEnabled();
    }

    /**
     * Stores the given flag as it is, through setNotificationsEnabled.
     */
    public void enableNotifications(boolean fromServer) {
        setNotificationsEnabled(fromServer);
    }

    /**
     * Same effect as setLevel; there is no range check, so any int, negative included, is stored
     * as given.
     */
    public void changeLevel(int currentLevel) {
        setLevel(currentLevel);
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Takes a raw RealmList, so the element type is not checked here; getPhotos later returns the
     * same list as RealmList<Sticker>.
     */
    public void setPhotos(RealmList photos) {
        this.photos = photos;
    }

    @Override
    public String realmGet$username() {
        return this.username;
    }

    @Override
    public String realmGet$phoneNumber() {
        return this.phoneNumber;
    }

    @Override
    public long realmGet$createdAt() {
        return this.createdAt;
    }

    @Override
    public String realmGet$email() {
        return this.email;
    }

    @Override
    public String realmGet$displayName() {
        return this.displayName;
    }

    @Override
    public RealmList realmGet$photos() {
        return this.photos;
    }

    @Override
    public long realmGet$lastSeen() {
        return this.lastSeen;
    }

    @Override
    public String realmGet$avatarUrl() {
        return this.avatarUrl;
    }

    @Override
    public boolean realmGet$notificationsEnabled() {
        return this.notificationsEnabled;
    }

    @Override
    public boolean realmGet$blocked() {
        return this.blocked;
    }

    @Override
    public String realmGet$bio() {
        return this.bio;
    }

    @Override
    public boolean realmGet$verified() {
        return this.verified;
    }

    @Override
    public boolean realmGet$online() {
        return this.online;
    }

    @Override
    public boolean realmGet$premium() {
        return this.premium;
    }

    @Override
    public int realmGet$level() {
        return this.level;
    }

    public UserProfile() {
        // Context injection comes before the defaults, so a Realm proxy is set up before any
        // setter runs.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // A new profile starts online and premium, with notifications, verification and blocking
        // off, level 0 and no photos.
        setPhotos(new RealmList<>());
        setNotificationsEnabled(false);
        setVerified(false);
        setBlocked(false);
        setOnline(true);
        setPremium(true);
        setLevel(0);
    }

    /*
     * As a sticker pack: avatarUrl is its icon and photos its stickers.
     */
    public String getAvatar() { return realmGet$avatarUrl(); }
    /**
     * Returns the same list as getPhotos, read through realmGet$photos.
     */
    public RealmList<Sticker> getPhotoList() { return realmGet$photos(); }
    /** The pack's id, the key its download and removal look it up by. */
    public String packageId;
    /**
     * Returns the field directly; it stays null until assigned, because the constructor does not
     * set it.
     */
    public String getPackageId() { return packageId; }
}
