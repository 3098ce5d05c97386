package unnamed;

public interface LinkRealmProxyInterface {
}
