package unnamed;

import io.realm.RealmList;

/**
 * Accessors of the stored "Network" objects ({@link NetworkSettings}) that the generated
 * {@link NetworkRealmProxy} shares with its model.
 */
public interface NetworkRealmInterface {
    String getBaseURL();
    String getSocketURL();
    String getContentServerURL();
    String getApiURL();
    String getAppWebsiteURL();
    String getLoggingURL();
    String getBugReportEmail();
    String getHttpRequestURL();
    String getSupportAccountID();
    String getPrivacyPolicyURL();
    RealmList<Float> getInCallReconnect();
    RealmList<Float> getGeneralReconnect();
}
