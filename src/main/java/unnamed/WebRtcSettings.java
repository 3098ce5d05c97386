package unnamed;

/**
 * The class WebRTCSettingsRealmProxy extends: the call settings model under its schema name.
 */
public class WebRtcSettings extends PeerConnectionConfig {
}
