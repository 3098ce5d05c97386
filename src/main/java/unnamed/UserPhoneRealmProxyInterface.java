package unnamed;

public interface UserPhoneRealmProxyInterface {
}
