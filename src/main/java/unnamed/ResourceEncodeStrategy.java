package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Encoder;
import androidx.annotation.NonNull;

import com.bumptech.glide.load.EncodeStrategy;

/**
 * Encoder for wrapped resources that also reports which {@link EncodeStrategy} it uses.
 *
 * @param <T> The type of the data contained by the resource.
 */
public interface ResourceEncodeStrategy<T> extends Encoder<Resource<T>> {
  /**
   * Callers pass options, so the reported strategy can depend on them.
   */
  @NonNull
  EncodeStrategy getEncodeStrategy(@NonNull Options options);
}
