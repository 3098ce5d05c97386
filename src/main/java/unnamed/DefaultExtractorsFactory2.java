/*
 * Gives ExoPlayer the stock extractor set through one shared instance. The no-argument method
 * builds a fresh DefaultExtractorsFactory on each call and returns its extractors.
 */
package unnamed;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

import java.util.Map;

public final class DefaultExtractorsFactory2 implements ExtractorsFactory {

    /**
     * Holds no state, so a single instance can serve every caller.
     */
    public static final DefaultExtractorsFactory2 instance = new DefaultExtractorsFactory2();

    @Override
    public final Extractor[] createExtractors() {
        return new DefaultExtractorsFactory().createExtractors();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map map) {
        // The interface default: what the no-argument overload builds.
        return ExtractorsFactory.super.createExtractors(uri, map);
    }

}
