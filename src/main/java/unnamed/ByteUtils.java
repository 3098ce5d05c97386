/*
 * Static helpers for byte arrays: range comparison, offset bounds checks, UTF-8 encoding,
 * byte-order reversal and rethrowing checked exceptions as unchecked.
 */
package unnamed;

import java.nio.charset.Charset;

public final class ByteUtils {
    /**
     * Callers must keep both ranges in bounds, because an index past either array throws. A
     * byteCount of zero or less returns true.
     */
    public static boolean rangeEquals(byte[] bytes, int aOffset, byte[] bytes2, int bOffset, int byteCount) {
        for (int i = 0; i < byteCount; i++) {
            if (bytes[i + aOffset] != bytes2[i + bOffset]) {
                return false;
            }
        }
        return true;
    }

    public static void checkOffsetAndCount(long arrayLength, long offset, long count) {
        // OR-ing offset and count gives a negative result when either is negative, so one test
        // covers both. Example: length 10, offset 4 and count 7 fail, since 10 - 4 = 6 < 7.
        if ((offset | count) < 0 || offset > arrayLength || arrayLength - offset < count) {
            throw new ArrayIndexOutOfBoundsException(String.format("size=%s offset=%s byteCount=%s", arrayLength, offset, count));
        }
    }

    public static final Charset UTF8 = Charset.forName("UTF-8");

    /** The UTF-8 bytes of s. */
    public static byte[] toBytes(String s) {
        return s.getBytes(UTF8);
    }

    /** Rethrows {@code t} without declaring it as a checked exception. */
    public static void throwUnchecked(Throwable t) {
        ByteUtils.sneakyThrow(t);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
        // Generics erase T, so this unchecked cast lets any Throwable pass without a throws
        // clause.
        throw (T) t;
    }

    public static int reverseBytesInt(int value) {
        // Example: 0x11223344 becomes 0x44332211. The last term uses >>> so the sign bit is not
        // copied down.
        return ((value << 24) | ((value & 0xff00) << 8) | ((value & 0xff0000) >>> 8) | ((value & 0xff000000) >>> 24));
    }

    /**
     * Returns the reversed bytes of {@code value}. ("\1\0" becomes "\0\1")
     */
    public static short reverseBytesShort(short s) {
        // Masking with 0xffff stops a negative short from sign-extending before the shifts.
        int i = s & 0xffff;
        int reversed = ((i & 0xff00) >>> 8) | ((i & 0x00ff) << 8);
        return (short) reversed;
    }
}
