/*
 * Thread task named FinishThread of type FINISH_THREAD; running it calls finish on the shared
 * WebSocketHandler.
 */
package unnamed;

import com.neovisionaries.ws.client.ThreadType;

public class FinishThreadTask extends ThreadTask {
    public FinishThreadTask(WebSocketHandler webSocketHandler) {
        super("FinishThread", webSocketHandler, ThreadType.FINISH_THREAD);
    }

    @Override
    public void runTask() {
        this.handler.finish();
    }
}
