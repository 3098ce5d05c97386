// Stand-in for the libwebrtc Android SDK (org.webrtc), which is not served: plain Java, no native code.
package org.webrtc;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/** Owns the named thread on which a capturer delivers its texture frames. */
public class SurfaceTextureHelper {
    final ScheduledExecutorService executor;

    private SurfaceTextureHelper(String threadName) {
        executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, threadName);
            t.setDaemon(true);
            return t;
        });
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName);
    }

    /** Stops the frame thread; frames still queued are dropped. */
    public void dispose() {
        executor.shutdownNow();
    }
}
