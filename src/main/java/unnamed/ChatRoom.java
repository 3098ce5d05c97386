package unnamed;

import java.util.UUID;

public class ChatRoom extends o00 implements ChatRoomFields {

    public String id;
    public i00<RealmStringValue> items;
    public String title;
    public String subtitle;


    public i00<RealmStringValue> getItemList() {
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

    /**
     * Every new room starts with a fresh upper-case random UUID and an empty item list, so id and
     * items are never null after construction.
     */
    public ChatRoom() {
        // When this instance is also an n10, U1 runs before any field is set.
        if (this instanceof n10) {
            ((n10) this).U1();
        }
        setId(UUID.randomUUID().toString().toUpperCase());
        setItems(new i00<RealmStringValue>());
    }

    /**
     * Same setup as the no-argument constructor, then sets the title; subtitle stays null.
     */
    public ChatRoom(String title) {
        if (this instanceof n10) {
            ((n10) this).U1();
        }
        setId(UUID.randomUUID().toString().toUpperCase());
        setItems(new i00<RealmStringValue>());
        setTitle(title);
    }

    @Override
    public i00 getItems() {
        return items;
    }

    public void setItems(i00 items) {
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

    /**
     * These getters go through the *Value accessors, so overriding those changes these too.
     */
    public String getId() {
        return getIdValue();
    }

    public String getSubtitle() {
        return getSubtitleValue();
    }

    public String getTitle() {
        return getTitleValue();
    }
}
