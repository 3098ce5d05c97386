/*
 * Stores one chat entry as a Realm object whose generic columns are reused by message kind, so
 * calls, files, locations and shared contacts each read the same fields under their own accessor
 * names. Every public getter and setter reaches storage only through the realmGet$/realmSet$
 * pairs. That lets one body of code serve a detached instance holding values in its own fields and
 * a managed proxy alike. Both constructors fill in defaults before any caller can read them. A few
 * getters derive values: duration in milliseconds, a display location with a fallback, a
 * non-negative capacity and bar heights decoded from the waveform text.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.util.Arrays;
import java.util.Random;
import java.util.UUID;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * Persisted call entry. Getters and setters go through the realmGet$/realmSet$ accessors rather
 * than the fields, so a subclass that overrides them, as a RealmObjectProxy does, supplies the
 * stored values.
 */
public class CallSession extends RealmObject implements ChatDetailOptionsRealmInterface {
    /**
     * This is the row identity. Both constructors set it, either to a random UUID or to the value
     * the caller passes in.
     */
    public String id;
    public String title;
    public String displayName;
    public String avatarUrl;
    public String thumbnailUrl;
    public String streamUrl;
    public String caption;
    public String subtitle;
    public String location;
    public String description;
    public String imageUrl;
    public String category;
    public String summary;
    /**
     * In the call map this holds the call type. isConference is true only for the exact string
     * "conference".
     */
    public String mode;
    /**
     * isIncoming is true only for the exact string "in", which both constructors store by default,
     * so a new entry counts as incoming.
     */
    public String direction;
    /**
     * Holds whole seconds. getDurationMillis multiplies it by 1000, while getDuration narrows it
     * to int.
     */
    public long durationSeconds;
    /**
     * Also serves as the video flag, through isVideo, isVideoCall and setVideo.
     */
    public boolean muted;
    /**
     * Also read and written as isHasAudio and setHasAudio.
     */
    public boolean online;
    public Integer size;
    /**
     * Boxed, so storage may hold null. getCapacity and its aliases report null or negative values
     * as 0.
     */
    public Integer capacity;
    public Integer position;
    public Double volume;
    public Double score;
    public Double level;
    public Double ratio;
    /**
     * Holds the link preview, also exposed as reference, link, link2 and linkPreview.
     * getReferenceId reads its id.
     */
    public Link quality;
    /**
     * Base64 text of packed 5-bit samples, turned into bar heights by getWaveformLevels.
     */
    public String waveform;
    /**
     * isActive is true only for the exact string "active". getCallState returns this value
     * unchanged.
     */
    public String status;
    public ProfileRecord account;
    public SessionRecord device;
    /**
     * Both constructors start this as an empty unmanaged list, so getMessages and its aliases
     * return a list on a new object until setAccounts replaces it.
     */
    public RealmList<AccountProfile> messages;

    /**
     * Defaults a new entry to an incoming, unmuted, offline call at position 0 with zero duration,
     * a fresh UUID and an empty list.
     */
    public CallSession() {
        // The context is injected first so that the realmSet$ calls below, which a proxy
        // overrides, run with it in place.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(UUID.randomUUID().toString());
        realmSet$messages(new RealmList<>());
        realmSet$direction("in");
        realmSet$position(0);
        realmSet$durationSeconds(0L);
        realmSet$muted(false);
        realmSet$online(false);
    }

    /**
     * Applies the same defaults as the no-argument constructor, then replaces the generated UUID
     * with the given id. The result carries the caller's id even when that id is null.
     */
    public CallSession(String id) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(UUID.randomUUID().toString());
        realmSet$messages(new RealmList<>());
        realmSet$direction("in");
        realmSet$position(0);
        realmSet$durationSeconds(0L);
        realmSet$muted(false);
        realmSet$online(false);
        realmSet$id(id);
    }

    public RealmList<AccountProfile> getMessages() {
        return realmGet$messages();
    }

    public String getSummary() {
        return realmGet$summary();
    }

    /**
     * Converts stored seconds to milliseconds, so 75 seconds gives 75000. The product is computed
     * as a long and boxed, so the result is never null.
     */
    public Long getDurationMillis() {
        return realmGet$durationSeconds() * 1000L;
    }

    public String getMode() {
        return realmGet$mode();
    }

    public String getId() {
        return realmGet$id();
    }

    /**
     * Returns subtitle when caption is null. Otherwise it returns location, falling back to
     * subtitle when location is null. For example, caption "c" with location null and subtitle "s"
     * gives "s", and with location "L" it gives "L".
     */
    public String getDisplayLocation() {
        if (realmGet$caption() == null) {
            return realmGet$subtitle();
        }
        return realmGet$location() == null ? realmGet$subtitle() : realmGet$location();
    }

    public Integer getPosition() {
        return realmGet$position();
    }

    public Double getVolume() {
        return realmGet$volume();
    }

    public String getAvatarUrl() {
        return realmGet$avatarUrl();
    }

    public Double getRatio() {
        return realmGet$ratio();
    }

    public Link getQuality() {
        return realmGet$quality();
    }

    public String getImageUrl() {
        return realmGet$imageUrl();
    }

    public Double getLevel() {
        return realmGet$level();
    }

    public void setDirection(String direction) {
        realmSet$direction(direction);
    }

    public String getCategory() {
        return realmGet$category();
    }

    public void setSummary(String summary) {
        realmSet$summary(summary);
    }

    public String getDisplayName() {
        return realmGet$displayName();
    }

    public void setStatus(String status) {
        realmSet$status(status);
    }

    public String getStreamUrl() {
        return realmGet$streamUrl();
    }

    public void setDurationSeconds(Long durationSeconds) {
        realmSet$durationSeconds(durationSeconds);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setMode(String mode) {
        realmSet$mode(mode);
    }

    public String getLocation() {
        return realmGet$location();
    }

    public void setPosition(Integer position) {
        realmSet$position(position);
    }

    public String getCaption() {
        return realmGet$caption();
    }

    public void setVolume(Double volume) {
        realmSet$volume(volume);
    }

    public String getSubtitle() {
        return realmGet$subtitle();
    }

    public void setOnline(boolean online) {
        realmSet$online(online);
    }

    public Integer getSize() {
        return realmGet$size();
    }

    public void setAvatarUrl(String avatarUrl) {
        realmSet$avatarUrl(avatarUrl);
    }

    public Integer getCapacity() {
        // Maps null, zero and negative values to 0 and may read the stored value up to three
        // times. A capacity of 5 gives 5, and a capacity of -3 gives 0.
        return realmGet$capacity() != null && realmGet$capacity().intValue() > 0 ? realmGet$capacity().intValue() : 0;
    }

    public void setRatio(Double ratio) {
        realmSet$ratio(ratio);
    }

    public ProfileRecord getAccount() {
        return realmGet$account();
    }

    public void setQuality(Link quality) {
        realmSet$quality(quality);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setImageUrl(String imageUrl) {
        realmSet$imageUrl(imageUrl);
    }

    public String getThumbnailUrl() {
        return realmGet$thumbnailUrl();
    }

    public void setLevel(Double level) {
        realmSet$level(level);
    }

    public Double getScore() {
        return realmGet$score();
    }

    public void setCategory(String category) {
        realmSet$category(category);
    }

    public SessionRecord getDevice() {
        return realmGet$device();
    }

    public void setDisplayName(String displayName) {
        realmSet$displayName(displayName);
    }

    public String getWaveform() {
        return realmGet$waveform();
    }

    public void setStreamUrl(String streamUrl) {
        realmSet$streamUrl(streamUrl);
    }

    // Decodes the base64 waveform of packed 5-bit samples into bar heights.
    public int[] getWaveformLevels() {
        // A null or blank waveform yields 60 bars, all set to one height drawn from a Random with
        // fixed seed 45, so the placeholder is the same on every call.
        if (realmGet$waveform() == null || TextUtils.isEmpty(realmGet$waveform().trim())) {
            int[] l = new int[60];
            Arrays.fill(l, new Random(45L).nextInt(50));
            return l;
        }
        // Flag 0 is Base64.DEFAULT. The string's bytes come from the platform default charset.
        byte[] bytes = Base64.decode(realmGet$waveform().getBytes(), 0);
        int bLen = bytes.length;
        // This is the count of whole 5-bit samples. For example, 10 bytes hold 80 bits, giving 16
        // samples. Leftover bits that cannot form a full sample are dropped.
        int bitLen = (bLen * 8) / 5;
        int barLen = 60;
        // The stride between filled entries comes from integer division. Under 120 samples it is 1
        // and every entry is filled. From 120 to 179 samples it is 2, and from 180 it is 3.
        float adi = Math.max(1, bitLen / barLen);
        float lastRecordedAmplitude = 0.0f;
        // The result has one entry per sample, not 60. Entries the stride skips stay 0.
        int[] amplitudeRecorded = new int[bitLen];
        int lastRecordedTime = 0;
        for (int i = 0; i < bitLen; i++) {
            // Only entries where the stride lands are decoded. With stride 2, each pass moves
            // lastRecordedAmplitude up by 2 and the while loop stops once its integer part
            // changes, so entries 0, 2, 4 and so on are filled.
            if (i == lastRecordedTime) {
                int positionInData = lastRecordedTime;
                int recordedSamplesCount = 0;
                while (positionInData == lastRecordedTime) {
                    lastRecordedAmplitude += adi;
                    positionInData = (int) lastRecordedAmplitude;
                    recordedSamplesCount++;
                }
                // Takes the sample's first part from byte (i*5)/8, shifted right by the bit offset
                // (i*5)%8. It keeps min(5, bits left in the byte) bits through the mask (2 <<
                // (n-1)) - 1, which equals 2^n - 1. For i = 1 the offset is 5, so the top 3 bits
                // of byte 0 are kept.
                int byteValue = (byte) ((bytes[(i * 5) / 8] >> ((i * 5) % 8)) & ((2 << (Math.min(5, (8 - ((i * 5) % 8))) - 1)) - 1));
                // Counts the bits still missing when a sample crosses into the next byte. For i =
                // 1 that is 5 - 3 = 2, taken from the low bits of byte 1 after the first part is
                // shifted left by 2. Zero or a negative value means the sample fits in one byte.
                int byteExtraBits = 5 - (8 - ((i * 5) % 8));
                int bOffset = ((i * 5) / 8) + 1;
                // The bounds check means a sample that would cross past the final byte keeps only
                // its first part.
                if (byteExtraBits > 0 && bOffset < bytes.length) {
                    byteValue = (byte) (((byte) (byteValue << byteExtraBits)) | (bytes[bOffset] & ((2 << (byteExtraBits - 1)) - 1)));
                }
                byte byteValue8bits = (byte) byteValue;
                for (int j = 0; j < recordedSamplesCount; j++) {
                    // Scales a 0 to 31 sample to a 0 to 70 height, and negative values clamp to 0.
                    // For example, sample 16 gives 16*7/31 = 3.6129, times 10 rounds to 36, and
                    // sample 31 gives 70.
                    amplitudeRecorded[i] = Math.round(Math.max(0.0f, (byteValue8bits * 7) / 31.0f) * 10.0f);
                }
                // Moves on to the next entry the stride lands on. Indices in between are passed
                // over and stay 0.
                lastRecordedTime = positionInData;
            }
        }
        return amplitudeRecorded;
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public boolean isActive() {
        return "active".equals(realmGet$status());
    }

    public void setLocation(String location) {
        realmSet$location(location);
    }

    public boolean isConference() {
        return "conference".equals(realmGet$mode());
    }

    public void setCaption(String caption) {
        realmSet$caption(caption);
    }

    public boolean isOnline() {
        return realmGet$online();
    }

    public void setSubtitle(String subtitle) {
        realmSet$subtitle(subtitle);
    }

    public boolean isIncoming() {
        return "in".equals(realmGet$direction());
    }

    public void setSize(Integer size) {
        realmSet$size(size);
    }

    public boolean isMuted() {
        return realmGet$muted();
    }

    public void setCapacity(Integer capacity) {
        // Stores 0 for null. A negative value is stored as given and only reported as 0 on read,
        // through getCapacity.
        realmSet$capacity(capacity != null ? capacity.intValue() : 0);
    }

    public void setAccount(ProfileRecord account) {
        realmSet$account(account);
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        realmSet$thumbnailUrl(thumbnailUrl);
    }

    public void setMuted(boolean muted) {
        realmSet$muted(muted);
    }

    public void setScore(Double score) {
        realmSet$score(score);
    }

    public void setWaveform(String waveform) {
        realmSet$waveform(waveform);
    }

    public void realmSet$imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    public void realmSet$level(Double level) {
        this.level = level;
    }

    @Override
    public String realmGet$direction() {
        return direction;
    }

    public void realmSet$category(String category) {
        this.category = category;
    }

    public void realmSet$displayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String realmGet$streamUrl() {
        return streamUrl;
    }

    public void realmSet$streamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    @Override
    public String realmGet$imageUrl() {
        return imageUrl;
    }

    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public String realmGet$category() {
        return category;
    }

    public void realmSet$location(String location) {
        this.location = location;
    }

    public void realmSet$caption(String caption) {
        this.caption = caption;
    }

    @Override
    public String realmGet$caption() {
        return caption;
    }

    public void realmSet$subtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void realmSet$size(Integer size) {
        this.size = size;
    }

    public void realmSet$capacity(Integer capacity) {
        this.capacity = capacity;
    }

    public void realmSet$account(ProfileRecord account) {
        this.account = account;
    }

    public void realmSet$description(String description) {
        this.description = description;
    }

    public void realmSet$thumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public String realmGet$summary() {
        return summary;
    }

    public void realmSet$muted(boolean muted) {
        this.muted = muted;
    }

    public void realmSet$score(Double score) {
        this.score = score;
    }

    @Override
    public Double realmGet$ratio() {
        return ratio;
    }

    public void realmSet$waveform(String waveform) {
        this.waveform = waveform;
    }

    @Override
    public SessionRecord realmGet$device() {
        return device;
    }

    @Override
    public Double realmGet$score() {
        return score;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public Integer realmGet$size() {
        return size;
    }

    @Override
    public String realmGet$displayName() {
        return displayName;
    }

    @Override
    public long realmGet$durationSeconds() {
        return durationSeconds;
    }

    @Override
    public String realmGet$avatarUrl() {
        return avatarUrl;
    }

    @Override
    public ProfileRecord realmGet$account() {
        return account;
    }

    @Override
    public String realmGet$waveform() {
        return waveform;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$location() {
        return location;
    }

    @Override
    public RealmList realmGet$messages() {
        return messages;
    }

    public void realmSet$messages(RealmList messages) {
        this.messages = messages;
    }

    @Override
    public boolean realmGet$online() {
        return online;
    }

    public void realmSet$direction(String direction) {
        this.direction = direction;
    }

    public void realmSet$summary(String summary) {
        this.summary = summary;
    }

    public void realmSet$status(String status) {
        this.status = status;
    }

    public void realmSet$durationSeconds(long durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    @Override
    public boolean realmGet$muted() {
        return muted;
    }

    @Override
    public Integer realmGet$capacity() {
        return capacity;
    }

    @Override
    public Double realmGet$level() {
        return level;
    }

    public void realmSet$mode(String mode) {
        this.mode = mode;
    }

    @Override
    public Integer realmGet$position() {
        return position;
    }

    public void realmSet$id(String id) {
        this.id = id;
    }

    public void realmSet$position(Integer position) {
        this.position = position;
    }

    public void realmSet$volume(Double volume) {
        this.volume = volume;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$mode() {
        return mode;
    }

    public void realmSet$online(boolean online) {
        this.online = online;
    }

    @Override
    public String realmGet$thumbnailUrl() {
        return thumbnailUrl;
    }

    public void realmSet$avatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public String realmGet$subtitle() {
        return subtitle;
    }

    public void realmSet$ratio(Double ratio) {
        this.ratio = ratio;
    }

    @Override
    public Link realmGet$quality() {
        return quality;
    }

    @Override
    public Double realmGet$volume() {
        return volume;
    }

    public void realmSet$quality(Link quality) {
        this.quality = quality;
    }

    /*
     * Names the callers use for the fields above, by message kind: files keep their server id in
     * subtitle, their local path in imageUrl, the local preview in description, the mime type in
     * summary and the size in capacity; a location keeps latitude in level and longitude in
     * ratio; a shared contact keeps its phone in streamUrl; a call its type in mode and its
     * length in durationSeconds; muted marks video. quality is the message's link preview. The
     * accessors named after the schema columns (ChatDetailOptions) follow the same map.
     */
    public Integer getDuration() { return (int) realmGet$durationSeconds(); }
    /**
     * The value must be non-null, since unboxing null throws NullPointerException.
     */
    public void setDuration(Integer value) { setDurationSeconds(value.longValue()); }
    public void updateDurationSeconds(long value) { setDurationSeconds(value); }
    /**
     * Returns the raw seconds as a primitive long, unlike getDurationMillis, which scales them.
     */
    public long getCallTime() { return realmGet$durationSeconds(); }
    public String getCallType() { return getMode(); }
    public void updateMode(String value) { setMode(value); }
    public void updateDirection(String value) { setDirection(value); }
    public void updateStatus(String value) { setStatus(value); }
    /**
     * Video calls are marked by the muted column, so isVideo, isVideoCall and isMuted always
     * return the same value.
     */
    public boolean isVideo() { return isMuted(); }
    public boolean isVideoCall() { return isMuted(); }
    public void updateMuted(boolean value) { setMuted(value); }
    public void updateOnline(boolean value) { setOnline(value); }
    public String getName() { return getDisplayName(); }
    public String getFileName() { return getDisplayName(); }
    public void setFileName(String value) { setDisplayName(value); }
    public void updateDisplayName(String value) { setDisplayName(value); }
    public void updateTitle(String value) { setTitle(value); }
    public String getConversationId() { return getTitle(); }
    public void setConversationId(String value) { setTitle(value); }
    public void updateFileId(String value) { setSubtitle(value); }
    public void updateSubtitle(String value) { setSubtitle(value); }
    public String getLocalPath() { return getImageUrl(); }
    public void setLocalPath(String value) { setImageUrl(value); }
    public String getFile() { return getImageUrl(); }
    public void setFile(String value) { setImageUrl(value); }
    public void setFilePath(String value) { setImageUrl(value); }
    public void updateImageUrl(String value) { setImageUrl(value); }
    public void updateDescription(String value) { setDescription(value); }
    public String getMimeType() { return getSummary(); }
    public void setMimeType(String value) { setSummary(value); }
    public String getFormat() { return getSummary(); }
    public void setFormat(String value) { setSummary(value); }
    public void updateSummary(String value) { setSummary(value); }
    public Integer getFileSize() { return getCapacity(); }
    public void setFileSize(Integer value) { setCapacity(value); }
    public void updateCapacity(Integer value) { setCapacity(value); }
    public Integer getSentCount() { return getPosition(); }
    public void setSentCount(Integer value) { setPosition(value); }
    public void updatePosition(Integer value) { setPosition(value); }
    public void updateSize(Integer value) { setSize(value); }
    public Double getLatitude() { return getLevel(); }
    public Double getLongitude() { return getRatio(); }
    /**
     * Widens any Number to Double and passes null through to clear the column, so a Float 1.5f is
     * stored as 1.5. The same rule holds for updateRatio, updateScore and updateVolume.
     */
    public void updateLevel(Number value) { setLevel(value == null ? null : value.doubleValue()); }
    public void updateRatio(Number value) { setRatio(value == null ? null : value.doubleValue()); }
    public void updateScore(Number value) { setScore(value == null ? null : value.doubleValue()); }
    public void updateVolume(Number value) { setVolume(value == null ? null : value.doubleValue()); }
    public String getPhone() { return getStreamUrl(); }
    public String getPhoneNumber() { return getStreamUrl(); }
    public String getUrl() { return getStreamUrl(); }
    public void updateStreamUrl(String value) { setStreamUrl(value); }
    /**
     * Writes subtitle, the same column as updateSubtitle, setRemoteUrl and updateFileId. getUrl
     * reads streamUrl instead.
     */
    public void updateUrl(String value) { setSubtitle(value); }
    public String getImage() { return getAvatarUrl(); }
    public void updateAvatarUrl(String value) { setAvatarUrl(value); }
    public String getThumbnail() { return getThumbnailUrl(); }
    public void updateThumbnailUrl(String value) { setThumbnailUrl(value); }
    public String getFallbackUrl() { return getSubtitle(); }
    public void updateCaption(String value) { setCaption(value); }
    public void updateLocation(String value) { setLocation(value); }
    public String getPinnedId() { return getCategory(); }
    public void updatePinnedId(String value) { setCategory(value); }
    public void updateCategory(String value) { setCategory(value); }
    public void updateWaveform(String value) { setWaveform(value); }
    public ProfileRecord getProfileRecord() { return getAccount(); }
    public void setProfileRecord(ProfileRecord value) { setAccount(value); }
    public void updateAccount(ProfileRecord value) { setAccount(value); }
    /**
     * Payment and wallet both map onto the device link.
     */
    public SessionRecord getPayment() { return getDevice(); }
    /**
     * Users, participants and accounts all return the same messages list object.
     */
    public RealmList<AccountProfile> getUsers() { return getMessages(); }
    public RealmList<AccountProfile> getParticipants() { return getMessages(); }
    public Link getReference() { return getQuality(); }
    public void setReference(Link value) { setQuality(value); }
    public Link getLink() { return getQuality(); }
    public void setLink(Link value) { setQuality(value); }
    public Link getLinkPreview() { return getQuality(); }
    /**
     * Returns null when no link preview is set, and otherwise the preview's id.
     */
    public String getReferenceId() { return getQuality() == null ? null : getQuality().getId(); }
    public String getFilePath() { return getImageUrl(); }
    /**
     * The local preview path lives in description, the same column getThumbUrl reads.
     */
    public String getThumbnailPath() { return getDescription(); }
    public String getDetailId() { return getId(); }
    public void setId(String value) { realmSet$id(value); }
    public RealmList<AccountProfile> getAccounts() { return getMessages(); }
    public void setAccounts(RealmList<AccountProfile> value) { realmSet$messages(value); }
    public String getPinnedMessageId() { return getCategory(); }
    public void setPinnedMessageId(String value) { setCategory(value); }
    /**
     * A contact's last name is kept in the avatarUrl column, so it shares storage with getImage.
     */
    public String getLastName() { return getAvatarUrl(); }
    public void setLastName(String value) { setAvatarUrl(value); }
    /**
     * Shares the title column with getConversationId and setConversationId.
     */
    public String getUsername() { return getTitle(); }
    public void setUsername(String value) { setTitle(value); }
    public void setPhoneNumber(String value) { setStreamUrl(value); }
    public String getThumbUrl() { return getDescription(); }
    public void setThumbUrl(String value) { setDescription(value); }
    public String getLocalUrl() { return getImageUrl(); }
    public void setLocalUrl(String value) { setImageUrl(value); }
    public String getRemoteUrl() { return getSubtitle(); }
    public void setRemoteUrl(String value) { setSubtitle(value); }
    /**
     * The remote GIF URL is stored in caption. Setting it therefore changes which branch
     * getDisplayLocation takes.
     */
    public String getRemoteGifUrl() { return getCaption(); }
    public void setRemoteGifUrl(String value) { setCaption(value); }
    public String getRemoteThumbUrl() { return getThumbnailUrl(); }
    public void setRemoteThumbUrl(String value) { setThumbnailUrl(value); }
    /**
     * The call id shares the location column, so getDisplayLocation returns it for any entry whose
     * caption is set.
     */
    public String getCallId() { return getLocation(); }
    public void setCallId(String value) { setLocation(value); }
    public String getCallState() { return realmGet$status(); }
    public String getWaveForm() { return getWaveform(); }
    public String getCallDirection() { return realmGet$direction(); }
    /**
     * Rotation shares the position column with the sent count.
     */
    public Integer getRotation() { return getPosition(); }
    public void setRotation(Integer value) { setPosition(value); }
    /**
     * Returns the same clamped value as getCapacity and getFileSize.
     */
    public Integer getSize2() { return getCapacity(); }
    /**
     * Media height and width are stored in score and volume.
     */
    public Double getH() { return getScore(); }
    public void setH(Double value) { setScore(value); }
    public Double getW() { return getVolume(); }
    public void setW(Double value) { setVolume(value); }
    public void setLatitude(Double value) { setLevel(value); }
    public void setLongitude(Double value) { setRatio(value); }
    public ProfileRecord getSms() { return getAccount(); }
    public void setSms(ProfileRecord value) { setAccount(value); }
    public Link getLink2() { return getQuality(); }
    public void setLink2(Link value) { setQuality(value); }
    public SessionRecord getWallet() { return getDevice(); }
    /**
     * Writes the same seconds column that getCallTime and getDurationMillis read.
     */
    public void setCallTime(long value) { setDurationSeconds(value); }
    public void setVideo(boolean value) { setMuted(value); }
    /**
     * Audio presence reuses the online column, so setOnline and setHasAudio change the same value.
     */
    public boolean isHasAudio() { return isOnline(); }
    public void setHasAudio(boolean value) { setOnline(value); }
}
