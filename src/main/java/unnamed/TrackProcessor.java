package unnamed;

import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.extractor.mp4.Track;
import com.google.common.base.Function;

/**
 * The track modifier {@link Mp4Extractor} uses by default: it returns each track unchanged.
 */
public final class TrackProcessor implements Function<Track, Track> {
  /**
   * Holds no state, so one shared instance serves every caller.
   */
  public static final TrackProcessor INSTANCE = new TrackProcessor();

  @Override
  public final Track apply(final Track track) {
    // Returns the same track it received.
    return track;
  }
}
