/*
 * Each static method takes a Transformer.Listener and the MediaItem involved, plus the exception
 * for errors, and ignores them all, so completion and error events routed here have no effect.
 */
package unnamed;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.transformer.Transformer;

/**
 * No-op handlers for {@link Transformer.Listener} callbacks.
 */
public final class TransformerCallbacks {

  public static void onCompleted(
      Transformer.Listener listener,
      MediaItem inputMediaItem) {
  }

  public static void onError(
      Transformer.Listener listener,
      MediaItem inputMediaItem,
      Exception exception) {
  }
}
