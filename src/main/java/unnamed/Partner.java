package unnamed;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A top-up partner (schema "Partner"): where and how to pay.
 */
public class Partner extends RealmObject {
    @PrimaryKey
    public String url;
    public String method;
    public String note;

    public String getUrl() { return url; }
    public String getMethod() { return method; }
    public String getNote() { return note; }
}
