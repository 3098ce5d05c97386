/*
 * Static hooks for a TranscodingTransformer listener: one for a completed media item and one for a
 * failed media item with its exception.
 */
package unnamed;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.transformer.TranscodingTransformer;

public final class TranscodingCallbacks {

    public static void onTranscodingCompleted(TranscodingTransformer.Listener listener, MediaItem mediaItem) {
    }

    public static void onTranscodingError(TranscodingTransformer.Listener listener, MediaItem mediaItem, Exception exc) {
    }

}
