/*
 * A Realm-persisted record of one login session, holding device, location, status and timestamp
 * values. The getters marked @Override read the public fields directly, and the public wrappers
 * above them delegate to those getters. The constructor lets a Realm proxy inject its context and
 * then sets the status default.
 */
package unnamed;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class SessionRecord extends RealmObject implements SessionRealmInterface {

    public String session_id;
    public String token;
    public String d_name;
    public Double lat;
    public String d_type;
    public String city;
    public String status;
    public String c_code;
    public Long u_at;
    public Long c_at;

    public SessionRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Status is the only field given a default; every other field starts null.
        setStatus("initiated");
    }

    /**
     * getLatitude, getCity and getStatus each return the same value as their raw getter below.
     */
    public Double getLatitude() {
        return getLatitudeValue();
    }

    /**
     * Returns the stored country code, the same value as getCountryCode.
     */
    public String getCountryName() {
        return getCountryCode();
    }

    public String getCity() {
        return getCityValue();
    }

    public String getStatus() {
        return getStatusValue();
    }

    @Override
    public String getSessionId() {
        return session_id;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getDeviceName() {
        return d_name;
    }

    /**
     * This is the only setter; the other fields are public and have no setters.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String getDeviceType() {
        return d_type;
    }

    @Override
    public String getCountryCode() {
        return c_code;
    }

    @Override
    public Double getLatitudeValue() {
        return lat;
    }

    @Override
    public String getCityValue() {
        return city;
    }

    @Override
    public String getStatusValue() {
        return status;
    }

    /**
     * c_at and u_at are boxed Longs and read null until something assigns them.
     */
    @Override
    public Long getCreatedAt() {
        return c_at;
    }

    @Override
    public Long getUpdatedAt() {
        return u_at;
    }

    /** As a payment (schema "Wallet"): the text that describes it. */
    public String getDescription() { return d_name; }
}
