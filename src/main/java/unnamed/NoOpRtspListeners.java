package unnamed;

import com.google.android.exoplayer2.source.rtsp.RtspMessageChannel;

import java.util.List;

/** A collection of noop listeners. */
public final class NoOpRtspListeners {

  /**
   * Errors passed here are discarded; nothing is logged or rethrown.
   */
  public static void onMessageError(RtspMessageChannel.MessageListener listener, Exception e) {
    // Do nothing.
  }

  public static void onMessageDecodeError(
      RtspMessageChannel.MessageListener listener, List<String> responseTokens, Exception cause) {
    // Do nothing.
  }
}
