/*
 * Hands out the single MediaSourceFactory given to its constructor on every get call, and never
 * builds a new one.
 */
package unnamed;

import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.common.base.Supplier;

/**
 * A {@link Supplier} that returns a MediaSourceFactory.
 */
public final class MediaSourceFactorySupplier implements Supplier<MediaSourceFactory> {
    /**
     * Fixed at construction. A null passed in is returned as is.
     */
    public final MediaSourceFactory mediaSourceFactory;

    public MediaSourceFactorySupplier(MediaSourceFactory mediaSourceFactory) {
        this.mediaSourceFactory = mediaSourceFactory;
    }

    @Override
    public MediaSourceFactory get() {
        return mediaSourceFactory;
    }
}
