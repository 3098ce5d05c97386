/*
 * Supplies ExoPlayer with exactly one FLAC extractor through the shared INSTANCE, so media read
 * with this factory is parsed only as FLAC.
 */
package unnamed;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.flac.FlacExtractor;

import java.util.Map;

public final class FlacExtractorsFactory implements ExtractorsFactory {

  public static final FlacExtractorsFactory INSTANCE = new FlacExtractorsFactory();

  @Override
  public final Extractor[] createExtractors() {
    // A new extractor is built on each call, because extractors keep per-stream parsing state.
    return new Extractor[] {new FlacExtractor()};
  }

  @Override
  public Extractor[] createExtractors(Uri uri, Map map) {
    // The interface default: what the no-argument overload builds.
    return ExtractorsFactory.super.createExtractors(uri, map);
  }
}
