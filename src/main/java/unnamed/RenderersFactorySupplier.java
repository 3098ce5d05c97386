package unnamed;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.common.base.Supplier;

/**
 * Each get() passes the stored factory to the ExoPlayer.Builder helper, then returns that same
 * instance.
 */
public final class RenderersFactorySupplier implements Supplier {
    public final RenderersFactory renderersFactory;

    public RenderersFactorySupplier(RenderersFactory renderersFactory) {
        this.renderersFactory = renderersFactory;
    }

    @Override
    public final Object get() {
        RenderersFactory factory = this.renderersFactory;
        ExoPlayer.Builder._lambda$new$6(factory);
        return factory;
    }
}
