/*
 * Builds an AdapterRegistry as a FactoryRegistry over the given codec factories; the varargs form
 * wraps its array in a fixed-size list.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class CodecRegistries {
    public static AdapterRegistry create(List<? extends CodecFactory> list) {
        return new FactoryRegistry(list);
    }

    public static AdapterRegistry createFromCodecs(CodecFactory... factories) {
        return create(Arrays.asList(factories));
    }
}
