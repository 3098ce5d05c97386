package unnamed;

public interface AppSystemRealmProxyInterface {
    String getId();
    String getName();
    String getDisplayName();
    String getPhone();
    String getAvatarUrl();
    boolean isActive();
}
