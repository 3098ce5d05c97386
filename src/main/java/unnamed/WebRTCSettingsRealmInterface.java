package unnamed;

/**
 * Marks {@link WebRTCSettingsRealmProxy} as the proxy of the stored "WebRTCSettings" objects
 * ({@link WebRtcSettings}); the model holds every accessor the proxy reads.
 */
public interface WebRTCSettingsRealmInterface {
}
