package unnamed;

import io.realm.RealmList;

public interface ChatRoomFields {
    String getIdValue();
    String getTitleValue();
    String getSubtitleValue();
    RealmList getItems();
}
