// Stand-in for play-services-wallet (Google Pay, not served). As a billing stand-in it takes no
// payment: every payment request ends unpaid.
package com.google.android.gms.wallet;

/** A payment request in the Google Pay JSON format. */
public final class PaymentDataRequest {
    public final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest(json);
    }
}
