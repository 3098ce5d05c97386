package unnamed;

import io.realm.RealmObject;

/**
 * The billing account of this user (schema "RegisteredAccount").
 */
public class RegisteredAccount extends RealmObject {
    public String applicationId;
    public String currency;
    public Double credit;
    public Double current;
    public boolean forwarded;

    public void setApplicationId(String value) { applicationId = value; }
    public void setCurrency(String value) { currency = value; }
    public void setCredit(Double value) { credit = value; }
    public void setCurrent(Double value) { current = value; }
    public void setForwarded(boolean value) { forwarded = value; }
    public boolean isEnabled() { return forwarded; }
}
