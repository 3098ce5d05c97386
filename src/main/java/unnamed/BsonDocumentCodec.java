/*
 * Codec for BsonDocument2 that passes the whole document straight through: decode delegates to the
 * reader's readBsonDocument, encode to the writer's writeBsonDocument, and neither context is
 * used.
 */
package unnamed;

public class BsonDocumentCodec implements Codec<BsonDocument2> {

    @Override
    public Class<BsonDocument2> getEncoderClass() {
        return BsonDocument2.class;
    }

    @Override
    public BsonDocument2 decode(final BsonStreamReader reader, final DecoderContext decoderContext) {
        return reader.readBsonDocument();
    }

    @Override
    public void encode(final BsonWriter writer, final BsonDocument2 value, final EncoderContext encoderContext) {
        writer.writeBsonDocument(value);
    }

}
