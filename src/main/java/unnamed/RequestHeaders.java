/*
 * Returns an empty map for any data source, so no extra headers are added.
 */
package unnamed;

import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Collections;
import java.util.Map;

public final class RequestHeaders {
    public static Map getHeaders(DataSource dataSource) {
        return Collections.emptyMap();
    }
}
