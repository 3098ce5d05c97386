/*
 * Runs the handler's connect call as a task marked as the connect thread. If connecting throws
 * WebSocketException, the exception goes to the handler's listener dispatcher, first as a general
 * error and then as a connect error.
 */
package unnamed;

import com.neovisionaries.ws.client.ThreadType;
import com.neovisionaries.ws.client.WebSocketException;

public class WebSocketConnectThread extends ThreadTask {
    public WebSocketConnectThread(WebSocketHandler webSocketHandler) {
        super("ConnectThread", webSocketHandler, ThreadType.CONNECT_THREAD);
    }

    @Override // unnamed.ThreadTask
    public void connect() {
        try {
            handler.connect();
        } catch (WebSocketException e) {
            handleConnectError(e);
        }
    }

    public final void handleConnectError(WebSocketException webSocketException) {
        ListenerDispatcher listeners = handler.getListenerDispatcher();
        listeners.dispatchError(webSocketException);
        listeners.dispatchConnectError(webSocketException);
    }
}
