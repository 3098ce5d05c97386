/*
 * Writes finite doubles as raw Java number text, such as 1.5, and leaves NaN and infinities to
 * DoubleEncoder's wrapped string form.
 */
package unnamed;

public class FallbackDoubleEncoder implements JsonConverter<Double> {
    public static final JsonConverter<Double> fallbackEncoder = new DoubleEncoder();

    @Override
    public void encode(Double value, ProtocolWriter writer) {
        // NaN and infinite values go through the fallback encoder
        if (value.isNaN() || value.isInfinite()) {
            fallbackEncoder.encode(value, writer);
            return;
        }
        writer.writeRaw(Double.toString(value));
    }
}
