package unnamed;

public interface AppSystemRealmProxyInterface {
}
