/*
 * Converts BSON symbol values to and from BsonSymbol: decode wraps the reader's next string value,
 * and encode writes the wrapped text back as a symbol.
 */
package unnamed;

public class BsonSymbolCodec implements BsonCodec<BsonSymbol> {
    @Override
    public Class<BsonSymbol> getEncoderClass() {
        return BsonSymbol.class;
    }

    @Override
    public BsonSymbol decode(final BsonStreamReader reader, final DecoderContext decoderContext) {
        return new BsonSymbol(reader.readStringValue());
    }

    @Override
    public void encode(final BsonWriter writer, final BsonSymbol value, final EncoderContext encoderContext) {
        writer.writeSymbol(value.getSymbol());
    }
}
