package unnamed;

/**
 * Marks {@link ApplicationRealmProxy} as the proxy of the stored "Application" objects
 * ({@link Application2}); the model holds every accessor the proxy reads.
 */
public interface ApplicationRealmInterface {
}
