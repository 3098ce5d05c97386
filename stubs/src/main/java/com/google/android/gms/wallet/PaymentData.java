// Stand-in for play-services-wallet (Google Pay, not served). As a billing stand-in it takes no
// payment: every payment request ends unpaid.
package com.google.android.gms.wallet;

import android.content.Intent;

/**
 * The result of a payment in the Google Pay JSON format. Only an intent a caller filled itself
 * (extra com.google.android.gms.wallet.PaymentData holding the JSON) carries one.
 */
public final class PaymentData {
    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    /** Null when the intent holds no payment. */
    public static PaymentData getFromIntent(Intent data) {
        String json = data == null ? null : data.getStringExtra("com.google.android.gms.wallet.PaymentData");
        return json == null ? null : new PaymentData(json);
    }

    public String toJson() {
        return json;
    }
}
