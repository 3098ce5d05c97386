package unnamed;

/**
 * Marks {@link ChatRealmProxy} as the proxy of the stored "Chat" objects ({@link Channel}); the
 * model holds every accessor the proxy reads.
 */
public interface ChatRealmInterface {
}
