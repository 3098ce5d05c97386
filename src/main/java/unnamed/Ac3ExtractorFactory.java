/*
 * Supplies ExoPlayer with exactly one extractor, an AC-3 one. The no-argument createExtractors
 * builds a new extractor on each call. The URI overload defers to the interface default, which
 * reaches that same method.
 */
package unnamed;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.Ac3Extractor;

import java.util.Map;

public final class Ac3ExtractorFactory implements ExtractorsFactory {

  /**
   * This is the shared factory. The class keeps no fields, so one instance can serve every caller.
   */
  public static final Ac3ExtractorFactory INSTANCE = new Ac3ExtractorFactory();

  @Override
  public Extractor[] createExtractors(Uri uri, Map responseHeaders) {
    // The interface default: what the no-argument overload builds.
    return ExtractorsFactory.super.createExtractors(uri, responseHeaders);
  }

  @Override
  public final Extractor[] createExtractors() {
    return new Extractor[] {new Ac3Extractor()};
  }
}
