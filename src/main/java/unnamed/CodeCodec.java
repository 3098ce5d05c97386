/*
 * Maps org.bson.types.Code to and from a BSON JavaScript value: decode wraps the string from
 * readJavaScript in a new Code, encode writes value.getCode(), and neither context is used.
 */
package unnamed;

import org.bson.types.Code;
import org.bson.BsonReader;
import org.bson.BsonWriter;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;

public class CodeCodec implements Codec<Code> {

    @Override
    public Class<Code> getEncoderClass() {
        return Code.class;
    }

    @Override
    public Code decode(final BsonReader reader, final DecoderContext decoderContext) {
        return new Code(reader.readJavaScript());
    }

    @Override
    public void encode(final BsonWriter writer, final Code value, final EncoderContext encoderContext) {
        writer.writeJavaScript(value.getCode());
    }

}
