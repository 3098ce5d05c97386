// Stand-in for firebase-crashlytics (not served): only the continuation body that
// unnamed.LatchContinuation calls.
package com.google.firebase.crashlytics.internal.common;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.CountDownLatch;

/** Crashlytics helpers. */
public final class Utils {
    /** Releases the thread waiting on the latch once the task has finished. */
    public static Object _lambda$awaitEvenIfOnMainThread$2(CountDownLatch latch, Task<?> task) {
        latch.countDown();
        return null;
    }
}
