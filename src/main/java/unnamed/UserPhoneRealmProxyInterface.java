package unnamed;

import io.realm.internal.Util;

/**
 * Accessors of the stored "UserPhone" objects ({@link ChatItemModel}) that the generated
 * {@link UserPhoneRealmProxy} shares with its model. Those a model does not hold fail by default.
 */
public interface UserPhoneRealmProxyInterface {
    String realmGet$primaryText();
    String realmGet$secondaryText();
    Integer realmGet$badgeCount();
    default void realmSetNumber(String value) { throw Util.none(); }
    default void realmSetType(String value) { throw Util.none(); }
}
