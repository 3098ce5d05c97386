package unnamed;

/**
 * getBytes advances the counter on each call and returns its decimal text, e.g. "1" and then "2".
 */
public class UniqueIdGenerator implements ByteSource {

    public long counter;

    @Override
    public byte[] getBytes() {
        return ByteUtils.toBytes(String.valueOf(this.nextValue()));
    }

    // Increments the counter; the result is never below 1
    public final long nextValue() {
        this.counter = Math.max(this.counter + 1, 1L);
        return this.counter;
    }
}
