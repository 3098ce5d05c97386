/*
 * Realm model holding a generated uppercase UUID id, a title, a subtitle and a list of string
 * values, read through ChatRoomFields getters and many alias accessors. Both constructors inject
 * the Realm context when the instance is a proxy, then set a fresh id and an empty list, so a
 * newly built object starts with a non-null id and list. Every alias reads or writes one of the
 * same three fields plus the list; none stores data of its own.
 */
package unnamed;

import java.util.UUID;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class ChatRoom extends RealmObject implements ChatRoomFields {

    public String id;
    public RealmList<RealmStringValue> items;
    public String title;
    public String subtitle;


    public RealmList<RealmStringValue> getItemList() {
        return getItems();
    }

    @Override
    public String getIdValue() {
        return id;
    }

    @Override
    public String getTitleValue() {
        return title;
    }

    @Override
    public String getSubtitleValue() {
        return subtitle;
    }

    public void setTitleValue(String t) {
        setTitle(t);
    }

    public void setSubtitleValue(String sub) {
        setSubtitle(sub);
    }

    public ChatRoom() {
        // When this instance is also an RealmObjectProxy, U1 runs before any field is set.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The id is a random UUID with its hex letters uppercased, 36 characters with dashes.
        setId(UUID.randomUUID().toString().toUpperCase());
        setItems(new RealmList<RealmStringValue>());
    }

    public ChatRoom(String title) {
        // The context has to be injected here, as in the no-argument constructor, before the
        // setters run.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setId(UUID.randomUUID().toString().toUpperCase());
        setItems(new RealmList<RealmStringValue>());
        setTitle(title);
    }

    /**
     * Returns the raw list; getItemList and the account aliases hand back the same list with its
     * element type.
     */
    @Override
    public RealmList getItems() {
        return items;
    }

    public void setItems(RealmList items) {
        this.items = items;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getId() {
        return getIdValue();
    }

    public String getSubtitle() {
        return getSubtitleValue();
    }

    public String getTitle() {
        return getTitleValue();
    }

    /*
     * As a phone number of a contact: title is the number, subtitle its type, items the ids of the
     * accounts that use it.
     */
    public RealmList<RealmStringValue> getAccountIds() { return items; }
    public RealmList<RealmStringValue> getAccounts() { return items; }
    public RealmList<RealmStringValue> getLinkedAccounts() { return items; }
    public String getNumber() { return title; }
    /**
     * setNumber writes the title, so getTitle, getName, getPhone and getPhoneNumber all change
     * together; setType likewise writes the subtitle read by getLabel.
     */
    public void setNumber(String value) { title = value; }
    public String getPhone() { return title; }
    public String getPhoneNumber() { return title; }
    public String getName() { return title; }
    public String getLabel() { return subtitle; }
    public void setType(String value) { subtitle = value; }
    public String getRoomId() { return id; }
}
