package unnamed;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;

import java.util.List;

/** Provides access to MediaSources. */
public final class MediaSources {

  /** Returns the given factory unchanged; the list is ignored. */
  @Deprecated
  public static MediaSourceFactory withMediaItems(
      MediaSourceFactory mediaSourceFactory, List mediaItems) {
    // The mediaItems list is never read; the factory comes back as it was passed in.
    return mediaSourceFactory;
  }

  /** Creates a media source for the given {@code uri}. */
  @Deprecated
  public static MediaSource createSource(MediaSourceFactory mediaSourceFactory, Uri uri) {
    // The factory takes a MediaItem, so the Uri is wrapped in one first.
    return mediaSourceFactory.createMediaSource(MediaItem.fromUri(uri));
  }
}
