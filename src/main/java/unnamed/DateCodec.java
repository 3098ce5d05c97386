package unnamed;

import java.util.Date;

/**
 * Stores a Date as a BSON datetime in epoch milliseconds, so no time zone is kept.
 */
public class DateCodec implements BsonCodec<Date> {
    @Override
    public Class<Date> getEncoderClass() {
        return Date.class;
    }

    @Override
    public Date decode(BsonStreamReader reader, DecoderContext decoderContext) {
        return new Date(reader.readDateTime());
    }

    @Override
    public void encode(BsonWriter writer, Date date, EncoderContext encoderContext) {
        writer.writeDateTime(date.getTime());
    }
}
