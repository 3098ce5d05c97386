package unnamed;

import org.bson.types.Code;

/**
 * Maps Code to and from the BSON JavaScript type. Only the code string is carried.
 */
public class CodeCodec implements Codec<Code> {

    @Override
    public Class<Code> getEncoderClass() {
        return Code.class;
    }

    @Override
    public Code decode(final BsonStreamReader reader, final DecoderContext decoderContext) {
        return new Code(reader.readJavaScript());
    }

    @Override
    public void encode(final BsonWriter writer, final Code value, final EncoderContext encoderContext) {
        writer.writeJavaScript(value.getCode());
    }

}
