/*
 * Keeps a volatile on/off switch and a shared registry of transformer lists. applyTransformers
 * runs the list registered for input.getClass() in order, feeding each transformer the previous
 * output. It returns the input unchanged when disabled, when the input is null, or when no list is
 * registered. flagsToString turns a bit mask into letters using FLAG_TABLE.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

@Deprecated
public class ObjectTransformer {
    public static final int FLAG_TABLE[] = new int[65535];
    public static final TransformerRegistry<List<Transformer2>> transformers = new TransformerRegistry<>();
    public static final TransformerRegistry<List<Transformer2>> fallbackTransformers = new TransformerRegistry<>();

    public static volatile boolean enabled = false;

    static {
        FLAG_TABLE['d'] = 1;
        FLAG_TABLE['x'] = 4;
        FLAG_TABLE['g'] = 256;
        FLAG_TABLE['i'] = 2;
        FLAG_TABLE['m'] = 8;
        FLAG_TABLE['c'] = 128;
        FLAG_TABLE['t'] = 16;
        FLAG_TABLE['u'] = 64;
        FLAG_TABLE['s'] = 32;
    }

    public static Object applyTransformers(final Object input) {
        if (!isEnabled() || input == null || transformers.size() == 0) {
            return input;
        }

        List<Transformer2> objectTransformers = transformers.get(input.getClass());
        if (objectTransformers == null) {
            return input;
        }

        Object output = input;
        for (Transformer2 transformer : objectTransformers) {
            output = transformer.transform(output);
        }

        return output;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static String flagsToString(final int flags) {
        int flags_ = flags;
        StringBuilder sb = new StringBuilder();
        // Characters are scanned in ascending order, so flags come out alphabetically; for
        // example, 3 matches 'd' (1) and then 'i' (2), giving "di". A bit with no letter, such as
        // 512, is left over and throws.
        for (int c = 0; c < FLAG_TABLE.length; ++c) {
            int flag = FLAG_TABLE[c];
            if ((flag & flags_) > 0) {
                sb.append((char) c);
                flags_ -= flag;
            }
        }

        if (flags_ > 0) {
            throw new IllegalArgumentException("Some flags could not be recognized.");
        }

        return sb.toString();
    }
}
