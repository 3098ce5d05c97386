package unnamed;

import io.realm.internal.NativeObjectReference;

import java.lang.ref.ReferenceQueue;

public class NativeFinalizer {

    /**
     * The reference queue that this daemon thread is monitoring.
     */
    public static final ReferenceQueue<ReferenceHolder> referenceQueue;
    /**
     * The thread that processes the reference queue.
     */
    public static final Thread finalizerThread;
    /**
     * Singleton instance that can be used to register NativeResources.
     */
    public static final NativeFinalizer instance = new NativeFinalizer();

    static {
        // Runs once on class load, so the finalizing thread starts before the first register call
        // and shares the queue register passes on.
        referenceQueue = new ReferenceQueue<>();
        finalizerThread = new Thread(new FinalizerRunnable(referenceQueue));
        finalizerThread.setName("RealmFinalizingDaemon");
        finalizerThread.start();
    }

    /**
     * Registers a object with native memory for clean up by the daemon thread.
     */
    public void register(ReferenceHolder referenceHolder) {
        // The reference is not stored here. Constructing it with referenceQueue is the whole
        // registration.
        new NativeObjectReference(this, referenceHolder, referenceQueue);
    }
}
