package unnamed;

/**
 * Marks {@link IceServerRealmProxy} as the proxy of the stored "IceServer" objects
 * ({@link IceServer}); the model holds every accessor the proxy reads.
 */
public interface IceServerInterface {
}
