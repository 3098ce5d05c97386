/*
 * A Realm model of thirty nullable fields describing a chat item: fifteen Strings, ten Integers,
 * two Doubles and three Booleans. Each field has exactly one getter from ChatItemInfo, and there
 * are no setters, so values are written through the public fields. Every value is a boxed type, so
 * any of them can be null, and callers must check before unboxing.
 */
package unnamed;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class RegisteredDid extends RealmObject implements ChatItemInfo {
    /**
     * All fields start null, because the constructor assigns none of them.
     */
    public Integer eventCount;
    public String yearLabel;
    public String photoUrl;
    public Integer capacity;
    public String keyName;
    public Double score;
    public Integer index;
    public Integer avatarSize;
    public Boolean locked;
    public String windowTitle;
    public String subtitle;
    public Boolean hidden;
    public String note;
    public Integer width;
    public Integer height;
    public String userName;
    public String albumTitle;
    public String joinLink;
    public String phoneNumber;
    public String previewText;
    public Boolean queued;
    public Double rating;
    public String bodyText;
    public String description;
    public Integer rowCount;
    public Integer frameCount;
    public String category;
    public Integer durationSeconds;
    public String groupName;
    public Integer totalCount;

    /**
     * The check only holds for a subclass that implements RealmObjectProxy. That subclass gets
     * its context injected before the constructor returns.
     */
    public RegisteredDid() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Each getter returns the raw field, so an unset value comes back as null rather than a
     * default.
     */
    @Override
    public String getKeyName() {
        return keyName;
    }

    @Override
    public String getWindowTitle() {
        return windowTitle;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getAlbumTitle() {
        return albumTitle;
    }

    @Override
    public String getJoinLink() {
        return joinLink;
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public String getPreviewText() {
        return previewText;
    }

    @Override
    public String getBodyText() {
        return bodyText;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public String getGroupName() {
        return groupName;
    }

    @Override
    public String getYearLabel() {
        return yearLabel;
    }

    @Override
    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Integer getters return null when a field is unset, and unboxing that into an int at the call
     * site throws NullPointerException.
     */
    @Override
    public Integer getIndex() {
        return index;
    }

    @Override
    public Integer getAvatarSize() {
        return avatarSize;
    }

    @Override
    public Integer getWidth() {
        return width;
    }

    @Override
    public Integer getHeight() {
        return height;
    }

    @Override
    public Integer getRowCount() {
        return rowCount;
    }

    @Override
    public Integer getFrameCount() {
        return frameCount;
    }

    @Override
    public Integer getDurationSeconds() {
        return durationSeconds;
    }

    @Override
    public Integer getTotalCount() {
        return totalCount;
    }

    @Override
    public Integer getEventCount() {
        return eventCount;
    }

    @Override
    public Integer getCapacity() {
        return capacity;
    }

    /**
     * A Double read from an unset field is null, not 0.0.
     */
    @Override
    public Double getScore() {
        return score;
    }

    @Override
    public Double getRating() {
        return rating;
    }

    /**
     * The is* getters return Boolean, not boolean, so an unset flag is null rather than false.
     * Boolean.TRUE.equals tests it without unboxing.
     */
    @Override
    public Boolean isLocked() {
        return locked;
    }

    @Override
    public Boolean isHidden() {
        return hidden;
    }

    @Override
    public Boolean isQueued() {
        return queued;
    }
}
