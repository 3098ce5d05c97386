package unnamed;

public interface PartnerRealmProxyInterface {
}
