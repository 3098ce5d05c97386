package unnamed;

/**
 * Marks {@link LinkRealmProxy} as the proxy of the stored "Link" objects ({@link Link}); the model
 * holds every accessor the proxy reads.
 */
public interface LinkRealmProxyInterface {
}
