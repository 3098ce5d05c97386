/*
 * Maps BSON symbol values to Symbol objects. decode wraps the string read from the reader, and
 * encode writes the symbol's text back as a BSON symbol.
 */
package unnamed;

import org.bson.types.Symbol;

public class BsonSymbolCodec2 implements Codec<Symbol> {
    @Override
    public Symbol decode(final BsonStreamReader reader, final DecoderContext decoderContext) {
        return new Symbol(reader.readStringValue());
    }

    @Override
    public void encode(final BsonWriter writer, final Symbol value, final EncoderContext encoderContext) {
        writer.writeSymbol(value.getSymbol());
    }

    @Override
    public Class<Symbol> getEncoderClass() {
        return Symbol.class;
    }
}
