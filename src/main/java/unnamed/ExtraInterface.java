package unnamed;

/**
 * Marks {@link ExtraRealmProxy} as the proxy of the stored "Extra" objects ({@link Extra}); the
 * model holds every accessor the proxy reads.
 */
public interface ExtraInterface {
}
