package unnamed;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

/**
 * A contact (schema "Contact"): contactId is the device contact's id, localId and foreignId the ids
 * the server keeps for it, type its source ("interaction" for contacts made from a chat). Its
 * numbers hold the account ids found on them; profiles are those accounts. searchName and
 * searchLastName are the lower-case names searches use.
 */
public class ChatRecord extends RealmObject {
    @PrimaryKey
    public String id = UUID.randomUUID().toString().toUpperCase();
    public String contactId;
    public String localId;
    public String foreignId;
    public String type;
    public String firstName;
    public String lastName;
    public String searchName;
    public String searchLastName;
    public String thumbnailPath;
    public String deviceId;
    public String deviceName;
    public RealmList<ChatRoom> phoneNumbers = new RealmList<>();
    public RealmList<AccountProfile> profiles = new RealmList<>();

    public ChatRecord() {
    }

    public ChatRecord(String contactId) {
        this.contactId = contactId;
    }

    public String getId() { return id; }
    public String getContactId() { return contactId; }
    public String getLocalId() { return localId; }
    public void setLocalId(String value) { localId = value; }
    public String getForeignId() { return foreignId; }
    public void setForeignId(String value) { foreignId = value; }
    public String getType() { return type; }
    public void setType(String value) { type = value; }
    public String getSource() { return type; }
    public String getLabel() { return type; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String value) { firstName = value; searchName = value == null ? null : value.toLowerCase(); }
    public String getLastName() { return lastName; }
    public void setLastName(String value) { lastName = value; searchLastName = value == null ? null : value.toLowerCase(); }
    public String getAvatarPath() { return thumbnailPath; }
    public String getAvatar() { return thumbnailPath; }
    public void setThumbnailPath(String value) { thumbnailPath = value; }
    public void setDeviceId(String value) { deviceId = value; }
    public void setDeviceName(String value) { deviceName = value; }
    public RealmList<ChatRoom> getNumbers() { return phoneNumbers; }
    public RealmList<ChatRoom> getPhones() { return phoneNumbers; }
    public RealmList<ChatRoom> getRooms() { return phoneNumbers; }
    public RealmList<ChatRoom> getPhonesQuery() { return phoneNumbers; }
    public RealmList<AccountProfile> getProfiles() { return profiles; }
    public RealmList<AccountProfile> getAccounts() { return profiles; }

    /** First and last name joined by a space; null when the contact has neither. */
    public String getDisplayName() {
        String name = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        return name.isEmpty() ? null : name;
    }

    public String getName() { return getDisplayName(); }

    /** The display name; without one, the first number when orNumber is set, else null. */
    public String getDisplayName(boolean orNumber) {
        String name = getDisplayName();
        return name == null && orNumber && phoneNumbers.size() > 0 ? phoneNumbers.get(0).getNumber() : name;
    }

    public String getFullName(boolean orNumber) { return getDisplayName(orNumber); }
}
