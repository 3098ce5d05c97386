package unnamed;

import org.bson.BsonInvalidOperationException;

/**
 * A Character is stored as a one-character BSON string.
 */
public class BsonCharacterCodec implements Codec<Character> {
    @Override
    public Character decode(final BsonStreamReader reader, final DecoderContext decoderContext) {
        String string = reader.readString();
        // An empty or multi-character string such as "ab" is rejected, so only values this codec
        // wrote decode cleanly.
        if (string.length() != 1) {
            throw new BsonInvalidOperationException(String.format("Attempting to decode the string '%s' to a character, but its length is not equal to one", string));
        }
        return string.charAt(0);
    }

    @Override
    public void encode(final BsonWriter writer, final Character value, final EncoderContext encoderContext) {
        // A null value is rejected before anything is written.
        ArgumentChecks.notNull("value", value);
        writer.writeString(value.toString());
    }

    @Override
    public Class<Character> getEncoderClass() {
        return Character.class;
    }
}
