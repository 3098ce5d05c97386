/*
 * Writes any MinKeyValue as an object with one pair, $minKey set to "1".
 */
package unnamed;

public class MinKeyEncoder implements JsonConverter<MinKeyValue> {
    @Override
    public void encode(MinKeyValue object, ProtocolWriter worker) {
        worker.writeStart();
        worker.writePair("$minKey", "1");
        worker.writeEnd();
    }
}
