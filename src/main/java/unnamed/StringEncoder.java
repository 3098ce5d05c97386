/*
 * Writes a string value by passing it unchanged to the protocol writer's writeString.
 */
package unnamed;

public class StringEncoder implements Codec<String> {

    @Override
    public void encode(String data, ProtocolWriter protocolWriter) {
        protocolWriter.writeString(data);
    }
}
