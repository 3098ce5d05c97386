package unnamed;

/**
 * Accessors of the stored "Wallet" objects ({@link SessionRecord}).
 */
public interface SessionRealmInterface {
    String getSessionId();
    String getToken();
    String getDeviceName();
    String getDeviceType();
    String getCountryCode();
    Double getLatitudeValue();
    String getCityValue();
    String getStatusValue();
    Long getCreatedAt();
    Long getUpdatedAt();
}
