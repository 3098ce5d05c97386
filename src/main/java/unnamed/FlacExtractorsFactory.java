package unnamed;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.flac.FlacExtractor;

import java.util.Map;

/**
 * Holds no state, so the shared INSTANCE can be reused everywhere.
 */
public final class FlacExtractorsFactory implements ExtractorsFactory {

  public static final FlacExtractorsFactory INSTANCE = new FlacExtractorsFactory();

  @Override
  public final Extractor[] createExtractors() {
    return FlacExtractor._lambda$static$0();
  }

  @Override
  public Extractor[] createExtractors(Uri uri, Map map) {
    // Uri and map are handed on together with this factory, unchanged.
    return ExtractorUtils.createExtractors(this, uri, map);
  }
}
