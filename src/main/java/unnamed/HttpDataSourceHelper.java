package unnamed;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

/** Static helper for the HttpDataSource.Factory interface. */
public final class HttpDataSourceHelper {

  /** Creates a DataSource using the supplied HttpDataSource.Factory. */
  public static DataSource createDataSource(HttpDataSource.Factory factory) {
    return factory.createDataSource();
  }
}
