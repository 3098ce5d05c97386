/*
 * Keeps resource encoders in registration order and returns the first one whose registered class
 * is the requested class or a supertype of it. Both methods synchronize on the registry.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.load.ResourceEncoder;

public class EncoderRegistry {
    public final List<EncoderEntry<?>> encoders = new ArrayList<>();


    public synchronized <T> void append(@NonNull Class<T> dataClass, @NonNull ResourceEncoder<T> encoder) {
        encoders.add(new EncoderEntry<>(dataClass, encoder));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public synchronized <T> ResourceEncoder<T> getEncoder(@NonNull Class<T> dataClass) {
        // First match wins, so an encoder appended for Object hides every later, more specific
        // entry. Null means none matched.
        for (EncoderEntry<?> entry : encoders) {
            if (entry.handles(dataClass)) {
                return (ResourceEncoder<T>) entry.encoder;
            }
        }
        return null;
    }

    public static final class EncoderEntry<T> {
        public final Class<T> dataClass;
        public final ResourceEncoder<T> encoder;

        public EncoderEntry(@NonNull Class<T> dataClass, @NonNull ResourceEncoder<T> encoder) {
            this.dataClass = dataClass;
            this.encoder = encoder;
        }

        public boolean handles(@NonNull Class<?> dataClass) {
            // True when the queried class is this class or a subclass of it.
            return this.dataClass.isAssignableFrom(dataClass);
        }
    }
}
