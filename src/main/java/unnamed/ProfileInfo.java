package unnamed;

import io.realm.internal.Util;

/**
 * Accessors of the stored "Profile" objects ({@link AccountProfile}) that the generated
 * {@link ProfileRealmProxy} shares with its model; {@link ProfileRecord} takes them too. Those a
 * model does not hold fail by default.
 */
public interface ProfileInfo {
    default String realmGet$uuid() { throw Util.none(); }
    default String realmGet$userId() { throw Util.none(); }
    default String realmGet$username() { throw Util.none(); }
    default String realmGet$firstName() { throw Util.none(); }
    default String realmGet$lastName() { throw Util.none(); }
    default String realmGet$nickname() { throw Util.none(); }
    default String realmGet$bio() { throw Util.none(); }
    default long realmGet$lastActivityTime() { throw Util.none(); }
    default String realmGet$phone() { throw Util.none(); }
    default String realmGet$state() { throw Util.none(); }
    default long realmGet$lastSeenTime() { throw Util.none(); }
    default String realmGet$lowerFirstName() { throw Util.none(); }
    default String realmGet$lowerLastName() { throw Util.none(); }
    default String realmGet$statusText() { throw Util.none(); }
    default String realmGet$displayName() { throw Util.none(); }
    default String realmGet$secondaryPhone() { throw Util.none(); }
    default String getDisplayTitle() { throw Util.none(); }
    default String getSubtitleText() { throw Util.none(); }
    default String getNoticeText() { throw Util.none(); }
    default String getIconLabel() { throw Util.none(); }
    default String getFallbackText() { throw Util.none(); }
}
