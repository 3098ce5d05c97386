/*
 * Static notification methods that each take a DRM session event listener, a window index and a
 * media period id; one also takes a state and one takes an exception. Every body is empty, so a
 * call returns without invoking the listener or using any argument.
 */
package unnamed;

import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.source.MediaSource;

public final class DrmEventDispatcher {

    public static void notifyDrmSessionAcquired(final DrmSessionEventListener eventListener, final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId) {
    }

    public static void notifyDrmKeysLoaded(final DrmSessionEventListener eventListener, final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId) {
    }

    public static void notifyDrmKeysRestored(final DrmSessionEventListener eventListener, final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId) {
    }

    /**
     * Marked deprecated; it takes the same three arguments as the other notification methods.
     */
    @Deprecated
    public static void notifyDrmKeysRemoved(final DrmSessionEventListener eventListener, final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId) {
    }

    /**
     * Differs from notifyDrmSessionAcquired only by the extra int state argument.
     */
    public static void notifyDrmSessionAcquiredWithState(final DrmSessionEventListener eventListener, final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId, final int state) {
    }

    /**
     * Takes the exception as a plain argument; nothing is thrown or rethrown here.
     */
    public static void notifyDrmSessionManagerError(final DrmSessionEventListener eventListener, final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId, final Exception error) {
    }

    public static void notifyDrmSessionReleased(final DrmSessionEventListener eventListener, final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId) {
    }
}
