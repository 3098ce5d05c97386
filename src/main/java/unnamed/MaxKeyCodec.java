package unnamed;

import org.bson.types.MaxKey;

public class MaxKeyCodec implements BsonCodec<MaxKey> {
    @Override
    public Class<MaxKey> getEncoderClass() {
        return MaxKey.class;
    }

    @Override
    public MaxKey decode(final BsonStreamReader reader, final DecoderContext decoderContext) {
        // Decoding consumes an end-document marker from the reader, then returns a fresh MaxKey.
        reader.readEndDocument();
        return new MaxKey();
    }

    @Override
    public void encode(final BsonWriter writer, final MaxKey value, final EncoderContext encoderContext) {
        writer.writeMaxKey();
    }
}
