package unnamed;

/**
 * Marks {@link PartnerRealmProxy} as the proxy of the stored "Partner" objects ({@link Partner});
 * the model holds every accessor the proxy reads.
 */
public interface PartnerRealmProxyInterface {
}
