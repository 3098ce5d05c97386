// Stand-in for play-services-wallet (Google Pay, not served). As a billing stand-in it takes no
// payment: every payment request ends unpaid.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

/** Turns the outcome of a payment task into an activity result. */
public class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
    private static final String STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status";

    /**
     * When the task ends, onActivityResult of the activity gets, on the main thread, the request
     * code with RESULT_OK and the payment, or RESULT_ERROR and the failure status.
     */
    public static <T> void resolveTask(Task<T> task, Activity activity, int requestCode) {
        task.addOnCompleteListener(done -> {
            Intent data = new Intent();
            int resultCode = Activity.RESULT_OK;
            if (done.isSuccessful()) {
                if (done.getResult() instanceof PaymentData) {
                    data.putExtra("com.google.android.gms.wallet.PaymentData", ((PaymentData) done.getResult()).toJson());
                }
            } else {
                Exception e = done.getException();
                resultCode = RESULT_ERROR;
                data.putExtra(STATUS, e instanceof ApiException ? ((ApiException) e).getStatus()
                        : new Status(CommonStatusCodes.INTERNAL_ERROR, String.valueOf(e)));
            }
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, requestCode, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : data.getParcelableExtra(STATUS);
    }
}
