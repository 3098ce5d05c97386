package unnamed;

/**
 * Maps BSON booleans to BsonBoolean values.
 */
public class BsonBooleanCodec implements Codec<BsonBoolean> {
    @Override
    public BsonBoolean decode(final BsonStreamReader reader, final DecoderContext decoderContext) {
        // Wraps the value through BsonBoolean.of instead of a constructor.
        return BsonBoolean.of(reader.readBoolean());
    }

    @Override
    public void encode(final BsonWriter writer, final BsonBoolean value, final EncoderContext encoderContext) {
        writer.writeBoolean(value.getValue());
    }

    @Override
    public Class<BsonBoolean> getEncoderClass() {
        return BsonBoolean.class;
    }
}
