/*
 * Converts between BSON booleans and BsonBoolean objects. decode reads one boolean and encode
 * writes the wrapped value back, so true and false survive a round trip unchanged.
 */
package unnamed;

import org.bson.BsonBoolean;
import org.bson.BsonReader;
import org.bson.BsonWriter;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;

public class BsonBooleanCodec implements Codec<BsonBoolean> {
    @Override
    public BsonBoolean decode(final BsonReader reader, final DecoderContext decoderContext) {
        // Wraps the value through BsonBoolean.valueOf instead of a constructor.
        return BsonBoolean.valueOf(reader.readBoolean());
    }

    @Override
    public void encode(final BsonWriter writer, final BsonBoolean value, final EncoderContext encoderContext) {
        writer.writeBoolean(value.getValue());
    }

    @Override
    public Class<BsonBoolean> getEncoderClass() {
        // A codec registry uses this class to pick this codec for BsonBoolean values.
        return BsonBoolean.class;
    }
}
