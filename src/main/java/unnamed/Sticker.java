package unnamed;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One sticker of a sticker pack.
 */
public class Sticker extends RealmObject {
    @PrimaryKey
    public String stickerId;
    public String imageUrl;
    public String thumbnailUrl;
    public String summary;

    public String getStickerId() { return stickerId; }
    public String getImageUrl() { return imageUrl; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public String getSummary() { return summary; }
}
