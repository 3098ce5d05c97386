/*
 * Declares a lookup that returns a BSON Codec typed to the requested class.
 */
package unnamed;

import org.bson.codecs.Codec;

public interface AdapterRegistry {
    <T> Codec<T> get(Class<T> cls);
}
