/*
 * Writes a Decimal128 as a name in shell form, so 1.5 becomes NumberDecimal("1.5").
 */
package unnamed;

import org.bson.types.Decimal128;

public class Decimal128Encoder implements JsonConverter<Decimal128> {
    @Override
    public void encode(Decimal128 object, ProtocolWriter worker) {
        worker.writeName(String.format("NumberDecimal(\"%s\")", new Object[]{object.toString()}));
    }
}
