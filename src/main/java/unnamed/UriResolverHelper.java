/*
 * Resolves a URI for ResolvingDataSource by returning it unchanged.
 */
package unnamed;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.ResolvingDataSource;

public final class UriResolverHelper {
    public static Uri passThroughUri(ResolvingDataSource.Resolver resolver, Uri uri) {
        return uri;
    }
}
