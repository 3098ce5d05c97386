/*
 * Declares read-only accessors a chat list item can expose: text such as titles, names, phone
 * number and join link, numeric sizes, counts and durations, scores and ratings, and flags.
 * Numbers and flags use boxed types, so implementations can return null.
 */
package unnamed;

public interface ChatItemInfo {
    String getAlbumTitle();

    String getDescription();

    Integer getEventCount();

    Boolean isHidden();

    String getKeyName();

    Boolean isLocked();

    String getPreviewText();

    String getPhoneNumber();

    String getPhotoUrl();

    Boolean isQueued();

    Integer getRowCount();

    String getSubtitle();

    Integer getTotalCount();

    String getUserName();

    Integer getWidth();

    String getWindowTitle();

    Integer getAvatarSize();

    String getBodyText();

    Double getScore();

    String getCategory();

    Integer getCapacity();

    Integer getDurationSeconds();

    Integer getFrameCount();

    String getGroupName();

    Double getRating();

    Integer getHeight();

    Integer getIndex();

    String getJoinLink();

    String getNote();

    String getYearLabel();
}
