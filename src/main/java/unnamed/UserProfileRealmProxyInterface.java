package unnamed;

public interface UserProfileRealmProxyInterface {
}
