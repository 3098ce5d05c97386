/*
 * Gives ExoPlayer an extractor list holding only a Matroska extractor, through a shared instance.
 */
package unnamed;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor;

import java.util.Map;

public final class MatroskaExtractorsFactory implements ExtractorsFactory {

  public static final MatroskaExtractorsFactory INSTANCE = new MatroskaExtractorsFactory();

  /**
   * Returns a new MatroskaExtractor; no options are passed.
   */
  @Override
  public final Extractor[] createExtractors() {
    return new Extractor[] {new MatroskaExtractor()};
  }

  @Override
  public Extractor[] createExtractors(Uri uri, Map uriHints) {
      // The interface default ignores the URI and the map and calls createExtractors(), so this
      // yields the same single Matroska extractor.
      return ExtractorsFactory.super.createExtractors(uri, uriHints);
  }

}
