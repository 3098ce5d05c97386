/*
 * Realm-stored account record with an id, name, phone, display name, avatar URL and an active flag
 * that both constructors set to false. Several setters are aliases: setLabel writes the display
 * name, setTitle the name, setAvatar the avatar URL and syncActive the flag, while getFullName
 * returns the name. The realmGet and realmSet methods expose the same fields under the schema's
 * own names, listed in the comment above them.
 */
package unnamed;

import io.realm.RealmObject;

public class ServiceAccount extends RealmObject implements AppSystemRealmProxyInterface {

    private String id;
    private String accountName;
    /**
     * Written only through realmSetColor; no plain setter exists for it.
     */
    private String phone;
    private String displayName;
    private String avatarUrl;
    private boolean active;

    /**
     * Realm needs a no-argument constructor; this one leaves every field null and active false.
     */
    public ServiceAccount() {
        setActive(false);
    }

    public ServiceAccount(String id) {
        setActive(false);
        setId(id);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return accountName;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.accountName = name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setAvatarUrl(String url) {
        this.avatarUrl = url;
    }

    public void setActive(boolean isActive) {
        this.active = isActive;
    }


    public void setLabel(String setLabel) {
        setDisplayName(setLabel);
    }

    public void syncActive(boolean active) {
        setActive(active);
    }

    public void setAvatar(String v) {
        setAvatarUrl(v);
    }

    public void setTitle(String setTitle) {
        setName(setTitle);
    }

    /**
     * The full name is the account name, not the display name; ContactsListAdapter uses it for
     * picker labels.
     */
    public String getFullName() {
        return getName();
    }

    /*
     * Schema "AppSystem" names: name is accountName, image avatarUrl, desc displayName, color
     * phone and current active.
     */
    public String realmGetId() { return id; }
    public void realmSetId(String value) { id = value; }
    public String realmGetName() { return accountName; }
    public void realmSetName(String value) { accountName = value; }
    /**
     * The avatar URL has a realm getter but no realm setter; setAvatarUrl and setAvatar are its
     * only writers.
     */
    public String realmGetImage() { return avatarUrl; }
    public String realmGetDesc() { return displayName; }
    public void realmSetDesc(String value) { displayName = value; }
    public String realmGetColor() { return phone; }
    public void realmSetColor(String value) { phone = value; }
    public boolean realmGetCurrent() { return active; }
    public void realmSetCurrent(boolean value) { active = value; }
}
