package unnamed;

import io.realm.RealmObject;

/**
 * A marked span of a message text (a mention, a link...): value is what it points at, type its kind,
 * start and end its place in the text.
 */
public class LinkItem extends RealmObject {
    public String value;
    public Integer type;
    public Integer start;
    public Integer end;

    public LinkItem() {
    }

    public LinkItem(String value, Integer type, Integer start, Integer end) {
        this.value = value;
        this.type = type;
        this.start = start;
        this.end = end;
    }

    public String getValue() { return value; }
    public String getText() { return value; }
    public String getReferenceId() { return value; }
    public Integer getType() { return type; }
    public Integer getStart() { return start; }
    public Integer getEnd() { return end; }
}
