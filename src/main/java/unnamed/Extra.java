package unnamed;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * Top-up settings the server sends (schema "Extra").
 */
public class Extra extends RealmObject {
    @PrimaryKey
    public String topup_hostname;
    public String topup_hostname_https;
    public String topup_domain;
    public String topup_section;
    public String topup_success;
    public String topup_failed;
    public String topup_cancelled;
    public RealmList<Partner> partner_topup = new RealmList<>();
    public RealmList<Integer> topuplist = new RealmList<>();
    public RealmList<String> topuplistc = new RealmList<>();

    public Extra() {
        bindRealm();
    }

    /** Lets a proxy under construction take its row from the thread's object context. */
    protected final void bindRealm() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getTopupHostname() { return topup_hostname; }
    public String getTopupHostnameHttps() { return topup_hostname_https; }
    public String getTopupDomain() { return topup_domain; }
    public String getTopupSection() { return topup_section; }
    public String getTopupSuccess() { return topup_success; }
    public String getTopupFailed() { return topup_failed; }
    public String getTopupCancelled() { return topup_cancelled; }
    public RealmList<Partner> getPartnerTopup() { return partner_topup; }
    public RealmList<Integer> getTopuplist() { return topuplist; }
    public RealmList<String> getTopuplistc() { return topuplistc; }
}
