package unnamed;

import io.realm.RealmObject;

/**
 * One usage counter of a plan: how much of a total is used.
 */
public class Usage extends RealmObject {
    public String name;
    public String type;
    public Integer total;
    public Integer used;

    public void setName(String value) { name = value; }
    public void setType(String value) { type = value; }
    public void setTotal(Integer value) { total = value; }
    public void setUsed(Integer value) { used = value; }
    public String getType() { return type; }
    /** The total of the pack; negative means unlimited. */
    public int getLimit() { return total; }
    public int getUsed() { return used; }
}
