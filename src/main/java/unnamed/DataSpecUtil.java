/*
 * Uses the data spec's own key as the cache key if set, else the URI text.
 */
package unnamed;

import com.google.android.exoplayer2.upstream.DataSpec;

public final class DataSpecUtil {
  public static String getCacheKey(DataSpec dataSpec) {
    return dataSpec.key != null ? dataSpec.key : dataSpec.uri.toString();
  }

}
