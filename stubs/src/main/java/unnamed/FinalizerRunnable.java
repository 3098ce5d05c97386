// Stand-in for Realm Java's finalizer task that NativeFinalizer runs on its daemon thread: it takes each
// reference whose holder was collected off the queue and clears it.
package unnamed;

import java.lang.ref.ReferenceQueue;

final class FinalizerRunnable implements Runnable {
    private final ReferenceQueue<ReferenceHolder> queue;

    FinalizerRunnable(ReferenceQueue<ReferenceHolder> queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        try {
            while (true) {
                queue.remove().clear();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
