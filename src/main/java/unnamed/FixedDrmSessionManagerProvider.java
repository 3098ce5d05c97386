/*
 * Ignores the MediaItem and hands back the DrmSessionManager given at construction, so every item
 * played through it shares one manager.
 */
package unnamed;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;

/**
 * A {@link DrmSessionManagerProvider} that always returns the same {@link DrmSessionManager}
 * instance.
 */
public final class FixedDrmSessionManagerProvider implements DrmSessionManagerProvider {
    /**
     * Set once and never replaced. A null passed in is returned as is.
     */
    public final DrmSessionManager drmSessionManager;

    public FixedDrmSessionManagerProvider(DrmSessionManager drmSessionManager) {
        this.drmSessionManager = drmSessionManager;
    }

    @Override
    public DrmSessionManager get(MediaItem mediaItem) {
        return drmSessionManager;
    }
}
