package unnamed;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The tariff plan of this account (schema "Plan"), with its usages and charges.
 */
public class Plan extends RealmObject {
    public String name;
    public String description;
    public String currency;
    public String options;
    public String phoneNumber;
    public Double credit;
    public Double current;
    public RealmList<Usage> usages = new RealmList<>();
    public RealmList<Charges> charges = new RealmList<>();

    public String getName() { return name; }
    public void setName(String value) { name = value; }
    public void setDescription(String value) { description = value; }
    public void setCurrency(String value) { currency = value; }
    public void setOptions(String value) { options = value; }
    public void setPhoneNumber(String value) { phoneNumber = value; }
    public void setCredit(Double value) { credit = value; }
    public void setCurrent(Double value) { current = value; }
    public RealmList<Usage> getUsages() { return usages; }
    public RealmList<Charges> getCharges() { return charges; }
    public String getDescription() { return description; }
    public String getCurrency() { return currency; }
    public String getPhoneNumber() { return phoneNumber; }
    /** The current balance. */
    public Double getBalance() { return current; }
    /** The credit, shown beside the balance. */
    public Double getSecondaryBalance() { return credit; }
}
