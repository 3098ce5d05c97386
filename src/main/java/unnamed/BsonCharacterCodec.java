/*
 * Stores a Java Character in BSON as a one-character string and reads it back, rejecting any
 * stored string whose length is not one.
 */
package unnamed;

import org.bson.BsonInvalidOperationException;
import org.bson.BsonReader;
import org.bson.BsonWriter;
import org.bson.assertions.Assertions;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;

public class BsonCharacterCodec implements Codec<Character> {
    @Override
    public Character decode(final BsonReader reader, final DecoderContext decoderContext) {
        String string = reader.readString();
        // Both an empty string and one like "ab" fail here, so decode never truncates or pads.
        if (string.length() != 1) {
            throw new BsonInvalidOperationException(String.format("Attempting to decode the string '%s' to a character, but its length is not equal to one", string));
        }
        return string.charAt(0);
    }

    @Override
    public void encode(final BsonWriter writer, final Character value, final EncoderContext encoderContext) {
        // A null value fails this check before the writer is touched.
        Assertions.notNull("value", value);
        writer.writeString(value.toString());
    }

    @Override
    public Class<Character> getEncoderClass() {
        return Character.class;
    }
}
