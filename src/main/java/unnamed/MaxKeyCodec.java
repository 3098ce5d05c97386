/*
 * Encodes and decodes the BSON MaxKey type; the value carries no data, so encode writes only the
 * marker and ignores the instance it is given.
 */
package unnamed;

import org.bson.types.MaxKey;
import org.bson.BsonReader;
import org.bson.BsonWriter;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;

public class MaxKeyCodec implements Codec<MaxKey> {
    @Override
    public Class<MaxKey> getEncoderClass() {
        return MaxKey.class;
    }

    @Override
    public MaxKey decode(final BsonReader reader, final DecoderContext decoderContext) {
        // Decoding consumes a MaxKey value from the reader, then returns a fresh MaxKey.
        reader.readMaxKey();
        return new MaxKey();
    }

    @Override
    public void encode(final BsonWriter writer, final MaxKey value, final EncoderContext encoderContext) {
        writer.writeMaxKey();
    }
}
