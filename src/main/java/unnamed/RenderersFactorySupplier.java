/*
 * Wraps one RenderersFactory in a Guava Supplier. The factory is fixed at construction, so get()
 * hands back the same instance on every call, or null if null was passed in. The raw Supplier type
 * makes get() return Object, so callers must cast the result.
 */
package unnamed;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.common.base.Supplier;

/**
 * ExoPlayer.Builder's renderers-factory supplier: each get() returns the stored factory.
 */
public final class RenderersFactorySupplier implements Supplier {
    public final RenderersFactory renderersFactory;

    public RenderersFactorySupplier(RenderersFactory renderersFactory) {
        this.renderersFactory = renderersFactory;
    }

    @Override
    public final Object get() {
        RenderersFactory factory = this.renderersFactory;
        return factory;
    }
}
