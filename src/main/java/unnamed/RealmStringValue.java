package unnamed;

import io.realm.RealmObject;

/**
 * A stored string, element of string lists such as account ids.
 */
public class RealmStringValue extends RealmObject {
    public String value;

    public RealmStringValue() {
    }

    public RealmStringValue(String value) {
        this.value = value;
    }

    public String getValue() { return value; }
    public String getAccountId() { return value; }
}
