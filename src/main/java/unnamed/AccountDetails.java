package unnamed;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

/**
 * A role of a chat (schema "Role"): its name, its access ("edit", "delete", "editAndDelete"),
 * its permission codes and the accounts that hold it.
 */
public class AccountDetails extends RealmObject {
    @PrimaryKey
    public String id = UUID.randomUUID().toString().toUpperCase();
    public String name;
    public String access;
    public RealmList<Integer> permissions = new RealmList<>();
    public RealmList<RealmStringValue> accountIds = new RealmList<>();

    public String getId() { return id; }
    public String getName() { return name; }
    public void setName(String value) { name = value; }
    public String getAccess() { return access; }
    public void setRole(String value) { access = value; }
    public RealmList<Integer> getPermissions() { return permissions; }
    public RealmList<Integer> getPermissionValues() { return permissions; }
    public RealmList<RealmStringValue> getAccountIds() { return accountIds; }
    public RealmList<RealmStringValue> getMembers() { return accountIds; }
    public RealmList<RealmStringValue> getValues() { return accountIds; }
}
