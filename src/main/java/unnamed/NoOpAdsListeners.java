/*
 * Static empty handlers for ad loader events, each taking the listener plus the event's data;
 * calling any of them has no effect, so unused callbacks can be routed here.
 */
package unnamed;

import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.upstream.DataSpec;

/**
 * No-op callbacks for {@link AdsLoader.EventListener} implementations.
 */
public final class NoOpAdsListeners {

  public static void onAdPlaybackStateUpdated(
      AdsLoader.EventListener eventListener, AdPlaybackState adPlaybackState) {
    // Do nothing.
  }

  /**
   * The load error and its data spec are dropped, neither logged nor rethrown.
   */
  public static void onAdLoadError(
      AdsLoader.EventListener eventListener, AdsMediaSource.AdLoadException error, DataSpec dataSpec) {
    // Do nothing.
  }

  public static void onAdsComplete(AdsLoader.EventListener eventListener) {
    // Do nothing.
  }

  public static void onAdEvent(AdsLoader.EventListener eventListener) {
    // Do nothing.
  }
}
