package unnamed;

import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketExtension;

/**
 * codingType is the extension name passed to WebSocketExtension. Both encode and decode may fail with WebSocketException.
 */
public abstract class PayloadTransformer extends WebSocketExtension {
    public PayloadTransformer(String codingType) {
        super(codingType);
    }

    public abstract byte[] encode(byte[] bytes)
            throws WebSocketException;

    public abstract byte[] decode(byte[] bytes)
            throws WebSocketException;
}
