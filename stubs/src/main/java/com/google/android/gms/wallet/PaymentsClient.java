// Stand-in for play-services-wallet (Google Pay, not served). As a billing stand-in it takes no
// payment: every payment request ends unpaid.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Asks Google Pay for payment data; there is no Google Pay here, so every request fails. */
public class PaymentsClient {
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED, "Google Pay is not available")));
    }
}
