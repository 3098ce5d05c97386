package unnamed;

import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.load.Key;
import androidx.annotation.NonNull;

import java.security.MessageDigest;

/**
 * A basic implementation of {@link Key} that just delegates to the
 * object's {@link Object#toString()} method for the unique id and {@link
 * Object#equals(Object)} and {@link Object#hashCode()} methods for equality.
 */
public final class ObjectKey implements Key {
    public final Object object;

    public ObjectKey(@NonNull Object object) {
        this.object = Preconditions.checkNotNull(object);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The disk key comes from toString, while in-memory equality uses equals. Objects with
        // equal toString output share disk entries.
        messageDigest.update(object.toString().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            // Equality and hashing delegate to the wrapped object. It must keep both stable while
            // it is used as a key.
            return object.equals(other.object);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{" + "object=" + object + '}';
    }
}
