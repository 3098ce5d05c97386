package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

import tj.takom.salom.app.AppController;

public class ApiConstants {
    public static final String[] reactionEmojis = {"❤️", "👍", "😆", "😢", "😠"};
    public static final String[] emojiPalette = {"👍", "😘", "😍", "😡", "🥳", "😂", "😮", "🙄", "😎", "👎"};
    public static boolean useDebugServer = false;
    /**
     * The server's debug flag, taken from system.websocketReady.
     */
    public static boolean debugMode = false;
    public static String apiBaseUrl = "https://api.foursquare.com/v2/";
    /**
     * Built once at class load from apiBaseUrl's initial value, so later changes to apiBaseUrl do
     * not reach it. The four placeholders are v, client_id, client_secret and ll, in that order.
     */
    public static String gifSearchUrlFormat = (apiBaseUrl + "venues/search/?v=%s&locale=en&limit=25&client_id=%s&client_secret=%s&ll=%s");
    public static String foursquareVersion = "20180323";
    public static String foursquareClientId = "YOUR_FOURSQUARE_CLIENT_ID";
    public static String foursquareClientSecret = "YOUR_FOURSQUARE_CLIENT_SECRET";

    /**
     * Null gives "". Values starting with "http" (including "https") are returned unchanged.
     * Anything else is appended to the CDN base, so "a/b.png" becomes getCdnUrl() + "a/b.png".
     */
    public static String resolveUrl(String url) {
        if (url == null) {
            return "";
        }
        return url.startsWith("http") ? url : String.format("%s%s", new Object[]{getCdnUrl(), url});
    }

    /**
     * Appends "/" only to a configured URL that lacks one; the built-in value is returned as is.
     */
    public static String getBaseUrl() {
        String str = AccountStore.apiUrl;
        if (str != null) {
            return str.endsWith("/") ? AccountStore.apiUrl : AccountStore.apiUrl + "/";
        }
        return "https://messenger.example/v1/api/";
    }

    public static int getServerMode() {
        // The debug flag selects which AccountStore value is returned.
        return useDebugServer ? AccountStore.statsFrequencyMs : AccountStore.defaultPeriodMs;
    }

    public static String getCdnUrl() {
        String str = AccountStore.filesUrl;
        if (str != null) {
            return str.endsWith("/") ? AccountStore.filesUrl : AccountStore.filesUrl + "/";
        }
        return "https://messenger.example/v1/cdn/file/";
    }

    public static String buildGifSearchUrl(String query, String next) {
        AppController instance = AppController.getInstance();
        String prefContentFilter = instance.getStringPref("pref_gif_content", "medium");
        // An empty query selects the trending endpoint. Otherwise the query is inserted URL-encoded.
        // Page size is fixed at 24, and "pos" is added only when next is non-empty.
        return String.format(Locale.getDefault(), "%s%s&contentfilter=%s&key=%s&media_filter=basic&limit=%d%s", new Object[]{"https://api.tenor.com/v1/", TextUtils.isEmpty(query) ? "trending?" : "search?q=" + Uri.encode(query), prefContentFilter, "YOUR_TENOR_API_KEY", 24, TextUtils.isEmpty(next) ? "" : "&pos=" + next});
    }

    /**
     * This getter and the two below use the AccountStore value when it is set, else a
     * built-in address.
     */
    public static String getTermsOfUseUrl() {
        String str = AccountStore.privacyPolicyUrl;
        return str != null ? str : "https://operator.example/ru/app-termofuse";
    }

    public static String getWebsiteUrl() {
        String str = AccountStore.baseUrl;
        return str != null ? str : "https://operator.example/";
    }

    public static String getWebSocketUrl() {
        String str = AccountStore.wsUrl;
        return str != null ? str : "wss://messenger.example/v1/wss";
    }
}
