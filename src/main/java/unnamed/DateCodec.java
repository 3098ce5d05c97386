/*
 * Maps java.util.Date to and from a BSON datetime, stored as milliseconds since the Unix epoch
 * through getTime and the Date(long) constructor.
 */
package unnamed;

import java.util.Date;

import org.bson.BsonReader;
import org.bson.BsonWriter;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;

public class DateCodec implements Codec<Date> {
    @Override
    public Class<Date> getEncoderClass() {
        return Date.class;
    }

    @Override
    public Date decode(BsonReader reader, DecoderContext decoderContext) {
        return new Date(reader.readDateTime());
    }

    @Override
    public void encode(BsonWriter writer, Date date, EncoderContext encoderContext) {
        // A null date throws NullPointerException at getTime.
        writer.writeDateTime(date.getTime());
    }
}
