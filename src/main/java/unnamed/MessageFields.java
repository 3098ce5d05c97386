package unnamed;

import io.realm.RealmList;

/**
 * Accessors of the stored settings objects ({@link MessageRecord}).
 */
public interface MessageFields {
    Double getValueH();
    Double getValueF();
    Double getValueE();
    RealmList getItemsList();
    Integer getType();
    String getId();
    Double getValueG();
    Boolean getFlag();
}
