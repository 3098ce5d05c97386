package unnamed;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.UUID;

/**
 * An ICE server of the call settings (schema "IceServer").
 */
public class IceServer extends RealmObject {
    @PrimaryKey
    public String id = UUID.randomUUID().toString().toUpperCase();
    public String username;
    public RealmList<String> url = new RealmList<>();
    public String credential;
    public Integer tlsCertPolicy;

    public IceServer() {
        bindRealm();
    }

    /** Lets a proxy under construction take its row from the thread's object context. */
    protected final void bindRealm() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getId() { return id; }
    public void setId(String value) { id = value; }
    public String getUsername() { return username; }
    public void setUsername(String value) { username = value; }
    public RealmList<String> getUrl() { return url; }
    public void setUrl(RealmList<String> value) { url = value; }
    public RealmList<String> getUrls() { return url; }
    public String getCredential() { return credential; }
    public void setCredential(String value) { credential = value; }
    public String getCredentials() { return credential; }
    public void setCredentials(String value) { credential = value; }
    public Integer getTlsCertPolicy() { return tlsCertPolicy; }
    public void setTlsCertPolicy(Integer value) { tlsCertPolicy = value; }
}
