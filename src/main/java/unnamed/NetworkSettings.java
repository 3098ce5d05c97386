package unnamed;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Server addresses and reconnect delays the server sends (schema "Network"). The files address is
 * the content server.
 */
public class NetworkSettings extends RealmObject {
    @PrimaryKey
    public String baseURL;
    public String socketURL;
    public String contentServerURL;
    public String apiURL;
    public String appWebsiteURL;
    public String loggingURL;
    public String bugReportEmail;
    public String httpRequestURL;
    public String supportAccountID;
    public String privacyPolicyURL;
    public RealmList<Float> inCallReconnect = new RealmList<>();
    public RealmList<Float> generalReconnect = new RealmList<>();

    public NetworkSettings() {
    }

    public NetworkSettings(String baseURL) {
        this.baseURL = baseURL;
    }

    public String getBaseURL() { return baseURL; }
    public void setBaseURL(String value) { baseURL = value; }
    public String getBaseUrl() { return baseURL; }
    public String getSocketURL() { return socketURL; }
    public void setSocketURL(String value) { socketURL = value; }
    public String getWsUrl() { return socketURL; }
    public void setSocketUrl(String value) { socketURL = value; }
    public String getContentServerURL() { return contentServerURL; }
    public void setContentServerURL(String value) { contentServerURL = value; }
    public String getContentServerUrl() { return contentServerURL; }
    public void setContentServerUrl(String value) { contentServerURL = value; }
    public String getFilesUrl() { return contentServerURL; }
    public String getApiURL() { return apiURL; }
    public void setApiURL(String value) { apiURL = value; }
    public String getApiUrl() { return apiURL; }
    public void setApiUrl(String value) { apiURL = value; }
    public String getAppWebsiteURL() { return appWebsiteURL; }
    public void setAppWebsiteURL(String value) { appWebsiteURL = value; }
    public void setAppWebsiteUrl(String value) { appWebsiteURL = value; }
    public String getLoggingURL() { return loggingURL; }
    public void setLoggingURL(String value) { loggingURL = value; }
    public String getLoggingUrl() { return loggingURL; }
    public void setLoggingUrl(String value) { loggingURL = value; }
    public String getBugReportEmail() { return bugReportEmail; }
    public void setBugReportEmail(String value) { bugReportEmail = value; }
    public String getHttpRequestURL() { return httpRequestURL; }
    public void setHttpRequestURL(String value) { httpRequestURL = value; }
    public String getHttpUrl() { return httpRequestURL; }
    public void setHttpRequestUrl(String value) { httpRequestURL = value; }
    public String getSupportAccountID() { return supportAccountID; }
    public void setSupportAccountID(String value) { supportAccountID = value; }
    public void setSupportAccountId(String value) { supportAccountID = value; }
    public String getPrivacyPolicyURL() { return privacyPolicyURL; }
    public void setPrivacyPolicyURL(String value) { privacyPolicyURL = value; }
    public String getPrivacyPolicyUrl() { return privacyPolicyURL; }
    public void setPrivacyPolicyUrl(String value) { privacyPolicyURL = value; }
    public RealmList<Float> getInCallReconnect() { return inCallReconnect; }
    public RealmList<Float> getGeneralReconnect() { return generalReconnect; }
}
