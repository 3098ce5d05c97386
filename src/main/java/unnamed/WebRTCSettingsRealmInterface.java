package unnamed;

public interface WebRTCSettingsRealmInterface {
}
