package unnamed;

import io.realm.internal.Util;

public interface UserPhoneRealmProxyInterface {
    String realmGet$primaryText();
    String realmGet$secondaryText();
    Integer realmGet$badgeCount();
    default void realmSetNumber(String value) { throw Util.none(); }
    default void realmSetType(String value) { throw Util.none(); }
}
