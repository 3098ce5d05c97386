/*
 * Lets ExoPlayer probe media with a WAV extractor only. The shared INSTANCE can be reused, and
 * each call to either overload yields one new WavExtractor.
 */
package unnamed;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.wav.WavExtractor;

import java.util.List;
import java.util.Map;

/**
 * Creates WAV extractors.
 */
public final class WavExtractorsFactory implements ExtractorsFactory {
  public static final WavExtractorsFactory INSTANCE = new WavExtractorsFactory();

  @Override
  public Extractor[] createExtractors() {
    // A new extractor is made per call, since ExoPlayer extractors keep parsing state for one
    // stream.
    return new Extractor[] {new WavExtractor()};
  }

  @Override
  public Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
    // The interface default: what the no-argument overload builds.
    return ExtractorsFactory.super.createExtractors(uri, responseHeaders);
  }
}
