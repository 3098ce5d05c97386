package unnamed;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An e-mail address of this account (schema "UserEmail").
 */
public class UserEmail extends RealmObject {
    @PrimaryKey
    public String email;
    public String type;

    public UserEmail() {
    }

    public UserEmail(String email) {
        this.email = email;
    }

    public String getEmail() { return email; }
    public String getEmailAddress() { return email; }
    public String getName() { return email; }
    public String getType() { return type; }
    public void setType(String value) { type = value; }
}
