/*
 * Merges int flag values with bitwise OR and pulls bit groups out of them: mask 24 keeps bits 3
 * and 4, mask 7 keeps bits 0 to 2, and mask 32 keeps bit 5.
 */
package unnamed;

import android.annotation.SuppressLint;

public final class BitMasks {
    @SuppressLint({"WrongConstant"})
    public static int combineFlags(int flags, int extraFlags, int moreFlags) {
        return flags | extraFlags | moreFlags;
    }

    public static int toFlagSet(int flags) {
        // Passing zeros for the other two arguments leaves flags unchanged, since x | 0 is x.
        return combineFlags(flags, 0, 0);
    }

    @SuppressLint({"WrongConstant"})
    public static int getSizeBits(int flags) {
        return flags & 24;
    }

    @SuppressLint({"WrongConstant"})
    public static int getModeBits(int flags) {
        return flags & 7;
    }

    @SuppressLint({"WrongConstant"})
    public static int getLockBits(int flags) {
        return flags & 32;
    }
}
