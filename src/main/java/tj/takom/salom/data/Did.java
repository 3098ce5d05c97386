/*
 * Serializable holder for one number offer: the number with its country and area code, currency,
 * setup and monthly cost, a numeric id and a classa value, all reached through plain getters and
 * setters.
 */
package tj.takom.salom.data;

import java.io.Serializable;

public class Did implements Serializable {

    private String currency;
    private String area_code;
    private String country_code;
    private String number;
    /**
     * Costs are boxed Double and stay null until set, unlike id and classa, which default to 0;
     * unboxing an unset cost throws NullPointerException.
     */
    private Double setup_cost;
    private Double monthly_cost;
    private int id;
    private int classa;

    public String getArea_code() {
        return area_code;
    }

    public int getClassa() {
        return classa;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getCurrency() {
        return currency;
    }

    public int getId() {
        return id;
    }

    public Double getMonthly_cost() {
        return monthly_cost;
    }

    public String getNumber() {
        return number;
    }

    public Double getSetup_cost() {
        return setup_cost;
    }

    public void setArea_code(String area_code) {
        this.area_code = area_code;
    }

    public void setClassa(int classa) {
        this.classa = classa;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMonthly_cost(Double monthly_cost) {
        this.monthly_cost = monthly_cost;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSetup_cost(Double setup_cost) {
        this.setup_cost = setup_cost;
    }
}
