/*
 * Writes a Double between writeStart and writeEnd, as the "$numberDouble" marker followed by the
 * number's Java string form.
 */
package unnamed;

public class DoubleEncoder implements JsonConverter<Double> {
    @Override
    public void encode(Double value, ProtocolWriter writer) {
        writer.writeStart();
        writer.writeValue("$numberDouble");
        writer.writeString(Double.toString(value));
        writer.writeEnd();
    }
}
