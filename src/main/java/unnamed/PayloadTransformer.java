package unnamed;

import com.neovisionaries.ws.client.WebSocketException;

/**
 * codingType is passed to BaseCodec. Both encode and decode may fail with WebSocketException.
 */
public abstract class PayloadTransformer extends BaseCodec {
    public PayloadTransformer(String codingType) {
        super(codingType);
    }

    public abstract byte[] encode(byte[] bytes)
            throws WebSocketException;

    public abstract byte[] decode(byte[] bytes)
            throws WebSocketException;
}
