/*
 * Static helper that takes an ExoPlayer load error policy and a millisecond timeout.
 */
package unnamed;

import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

public final class LoadPolicyHelper {

    public static void applyLoadTimeout(final LoadErrorHandlingPolicy policy, final long timeoutMs) {}
}
