package unnamed;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.util.Locale;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tj.takom.salom.app.AppController;

/**
 * Builds the Google Pay requests of the top-up screen (Google Pay API version 2): card payments
 * whose token is encrypted for the server (DIRECT tokenization, ECv2). The server's public key
 * comes from the preference pref_gpay_public_key; nothing here decides whether a payment is made.
 */
public final class GooglePayHelper {
    private static final String TAG = "GooglePayHelper";

    private GooglePayHelper() {
    }

    /** The Google Pay client of the activity. */
    public static PaymentsClient createPaymentsClient(Activity activity) {
        return Wallet.getPaymentsClient(activity, new Wallet.WalletOptions.Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_TEST).build());
    }

    /** The request for paying amount in currency, or empty when it cannot be built. */
    public static Optional<JSONObject> getPaymentDataRequest(double amount, String currency) {
        try {
            JSONObject tokenization = new JSONObject().put("type", "DIRECT").put("parameters", new JSONObject()
                    .put("protocolVersion", "ECv2")
                    .put("publicKey", AppController.getInstance().getStringPref("pref_gpay_public_key", "")));
            JSONObject card = new JSONObject().put("type", "CARD")
                    .put("parameters", new JSONObject()
                            .put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                            .put("allowedCardNetworks", new JSONArray().put("VISA").put("MASTERCARD")))
                    .put("tokenizationSpecification", tokenization);
            return Optional.of(new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0)
                    .put("allowedPaymentMethods", new JSONArray().put(card))
                    .put("transactionInfo", new JSONObject()
                            .put("totalPrice", String.format(Locale.US, "%.2f", amount))
                            .put("totalPriceStatus", "FINAL")
                            .put("currencyCode", currency)));
        } catch (JSONException e) {
            Log.e(TAG, "getPaymentDataRequest: " + e.getMessage());
            return Optional.empty();
        }
    }
}
