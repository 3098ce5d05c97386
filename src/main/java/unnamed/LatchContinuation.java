/*
 * Stores one CountDownLatch for use as a Task continuation. then always returns null after
 * delegating, so a task chained with it completes with a null result.
 */
package unnamed;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.internal.common.Utils;

import java.util.concurrent.CountDownLatch;

/** Hands the finished task and its latch over to {@link Utils}. */
public final class LatchContinuation implements Continuation {
  public final CountDownLatch latch;

  public LatchContinuation(CountDownLatch countDownLatch) {
    this.latch = countDownLatch;
  }

  @Override
  public final Object then(Task task) throws Exception {
    Utils._lambda$awaitEvenIfOnMainThread$2(this.latch, task);
    return null;
  }
}
