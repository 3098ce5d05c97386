package unnamed;

import io.realm.RealmList;

/**
 * Accessors of the stored contact phone objects ({@link ChatRoom}).
 */
public interface ChatRoomFields {
    String getIdValue();
    String getTitleValue();
    String getSubtitleValue();
    RealmList getItems();
}
