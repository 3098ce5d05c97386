/*
 * A Realm object with three stored fields, primaryText, secondaryText and badgeCount. Each
 * constructor first lets a Realm proxy inject its object context, and only then sets any field.
 * The realmGet$ accessors and the setters read and write the fields directly, and the extra
 * getters expose the same three fields under other names.
 */
package unnamed;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class ChatItemModel extends RealmObject implements UserPhoneRealmProxyInterface {
    public Integer badgeCount;
    public String primaryText;
    public String secondaryText;

    public String getPrimaryText() {
        return realmGet$primaryText();
    }

    /**
     * Stores the value in secondaryText; primaryText is left unchanged.
     */
    public void setDisplayText(String value) {
        setSecondaryText(value);
    }

    public void setPrimaryText(String primaryText) {
        this.primaryText = primaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public ChatItemModel(String primaryText) {
        // Injection comes first so a Realm proxy has its context before the field is set.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setPrimaryText(primaryText);
    }

    /**
     * Leaves all three fields null; badgeCount is a boxed Integer, so realmGetPlanId can return
     * null.
     */
    public ChatItemModel() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$primaryText() {
        return this.primaryText;
    }

    @Override
    public String realmGet$secondaryText() {
        return this.secondaryText;
    }

    @Override
    public Integer realmGet$badgeCount() {
        return this.badgeCount;
    }

    /*
     * As a phone number of this account (schema "UserPhone"): primaryText is the number,
     * secondaryText its type and badgeCount its plan id.
     */
    public String getNumber() { return primaryText; }
    public String getPhoneText() { return primaryText; }
    public String getType() { return secondaryText; }
    public String realmGetNumber() { return primaryText; }
    public String realmGetType() { return secondaryText; }
    public Integer realmGetPlanId() { return badgeCount; }
}
