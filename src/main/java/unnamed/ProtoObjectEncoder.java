/*
 * Object encoder that hands the object and its context to ProtobufEncoder.Builder's static lambda.
 * Any throwable raised passes out unchanged through rethrow, without being declared or wrapped.
 */
package unnamed;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.ProtobufEncoder;

public final class ProtoObjectEncoder implements ObjectEncoder {

    public static final ProtoObjectEncoder INSTANCE = new ProtoObjectEncoder();

    @Override
    public final void encode(Object obj, Object objectEncoderContext) {
        try {
            ProtobufEncoder.Builder._lambda$static$0(obj, (ObjectEncoderContext) objectEncoderContext);
            throw null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
}
