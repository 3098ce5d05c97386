package unnamed;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

/**
 * A link preview (schema "Link"): the page a message links to.
 */
public class Link extends RealmObject {
    @PrimaryKey
    public String id = UUID.randomUUID().toString().toUpperCase();
    public String title;
    public String url;
    public String siteName;
    public String description;
    public String mediaType;
    public String contentType;
    public String image;
    public String video;

    public String getId() { return id; }
    public void setId(String value) { id = value; }
    public String getTitle() { return title; }
    public void setTitle(String value) { title = value; }
    public String getUrl() { return url; }
    public void setUrl(String value) { url = value; }
    public String getSiteName() { return siteName; }
    public void setSiteName(String value) { siteName = value; }
    public String getDescription() { return description; }
    public void setDescription(String value) { description = value; }
    public String getMediaType() { return mediaType; }
    public void setMediaType(String value) { mediaType = value; }
    public String getContentType() { return contentType; }
    public void setContentType(String value) { contentType = value; }
    public String getImage() { return image; }
    public void setImage(String value) { image = value; }
    public String getIcon() { return image; }
    public String getVideo() { return video; }
    public void setVideo(String value) { video = value; }
}
