package unnamed;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.Encoder;
import androidx.annotation.NonNull;

import java.io.File;

/**
 * A {@link DiskCache.Writer} that writes data to a file with an {@link Encoder}.
 *
 * @param <DataType> The type of data that will be encoded.
 */
public class DataCacheWriter<DataType> implements DiskCache.Writer {

  public final Encoder<DataType> encoder;
  public final DataType data;
  public final Options options;

  /**
   * Only holds the references. Nothing is encoded until write is called.
   */
  public DataCacheWriter(Encoder<DataType> encoder, DataType data, Options options) {
    this.encoder = encoder;
    this.data = data;
    this.options = options;
  }

  @Override
  public boolean write(@NonNull File file) {
    return encoder.encode(data, file, options);
  }
}
