package unnamed;

/**
 * Accessors of the stored "AppSystem" objects ({@link ServiceAccount}) that the generated
 * {@link AppSystemRealmProxy} shares with its model.
 */
public interface AppSystemRealmProxyInterface {
    String getId();
    String getName();
    String getDisplayName();
    String getPhone();
    String getAvatarUrl();
    boolean isActive();
}
