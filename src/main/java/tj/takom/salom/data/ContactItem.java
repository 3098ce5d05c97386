/*
 * Serializable holder for one contact: name parts, several identifier strings, phone number,
 * avatar URL, whether the contact is registered, the last online time and a list of account ids.
 * Each field has a plain getter and, except the account list, a plain setter.
 */
package tj.takom.salom.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactItem implements Serializable {

    private String name;
    private String fullName;
    private String lastName;
    private String phoneId;
    private String localId;
    private String contactId;
    private String avatarUrl;
    private String number;
    /**
     * Defaults to false and lastOnline to 0, so a freshly built item reads as unregistered with no
     * last-online value until the setters run.
     */
    private boolean registered = false;
    private long lastOnline = 0;
    /**
     * Starts as an empty list and has no setter; callers change it through the list returned by
     * getAccountIds, which is this same instance, so their edits show up in the item.
     */
    private ArrayList<String> accountIds = new ArrayList<>();

    public ArrayList<String> getAccountIds() {
        return accountIds;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getContactId() {
        return contactId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getLastName() {
        return lastName;
    }

    public long getLastOnline() {
        return lastOnline;
    }

    public String getLocalId() {
        return localId;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLastOnline(long lastOnline) {
        this.lastOnline = lastOnline;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }
}
