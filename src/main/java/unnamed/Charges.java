package unnamed;

import io.realm.RealmObject;

/**
 * What a plan charges per day, week and month.
 */
public class Charges extends RealmObject {
    public Double daily;
    public Double weekly;
    public Double monthly;
    public Integer daysUntilCharge;

    public void setDaily(Double value) { daily = value; }
    public void setWeekly(Double value) { weekly = value; }
    public void setMonthly(Double value) { monthly = value; }
    public void setDaysUntilCharge(Integer value) { daysUntilCharge = value; }
}
