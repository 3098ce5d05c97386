package unnamed;

import io.realm.RealmList;

/**
 * Accessors of the stored "ChatDetailOptions" objects ({@link CallSession}) that the generated
 * {@link ChatDetailOptionsProxy} shares with its model.
 */
public interface ChatDetailOptionsRealmInterface {
    String realmGet$status();
    String realmGet$direction();
    String realmGet$streamUrl();
    String realmGet$imageUrl();
    String realmGet$category();
    String realmGet$caption();
    String realmGet$summary();
    Double realmGet$ratio();
    SessionRecord realmGet$device();
    Double realmGet$score();
    String realmGet$id();
    Integer realmGet$size();
    String realmGet$displayName();
    long realmGet$durationSeconds();
    String realmGet$avatarUrl();
    ProfileRecord realmGet$account();
    String realmGet$waveform();
    String realmGet$title();
    String realmGet$location();
    RealmList realmGet$messages();
    boolean realmGet$online();
    boolean realmGet$muted();
    Integer realmGet$capacity();
    Double realmGet$level();
    Integer realmGet$position();
    String realmGet$description();
    String realmGet$mode();
    String realmGet$thumbnailUrl();
    String realmGet$subtitle();
    Link realmGet$quality();
    Double realmGet$volume();
    String getDetailId();
    RealmList<AccountProfile> getAccounts();
    String getPinnedMessageId();
    String getName();
    String getLastName();
    String getUsername();
    String getPhoneNumber();
    String getThumbUrl();
    String getLocalUrl();
    String getRemoteUrl();
    String getRemoteGifUrl();
    String getRemoteThumbUrl();
    String getMimeType();
    String getCallId();
    String getCallState();
    String getCallType();
    String getWaveForm();
    String getCallDirection();
    Integer getDuration();
    Integer getRotation();
    Integer getSize2();
    Double getH();
    Double getW();
    Double getLongitude();
    Double getLatitude();
    Link getLink2();
    ProfileRecord getSms();
    SessionRecord getWallet();
    long getCallTime();
    boolean isVideo();
    boolean isHasAudio();
}
