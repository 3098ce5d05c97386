package tj.takom.salom.protocol;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Keeps the WebSocket alive while the user is logged in. getInstance starts the service and opens
 * the socket when it is not connected; stopService ends both.
 */
public class WebSocketService extends Service {

    private static final String TAG = "WebSocketService";

    private static volatile WebSocketService instance;

    /**
     * Starts the service if it is not running and schedules a connect when the socket is down.
     * WebSocketClient's own guards (login, network, attempt in progress) still apply. Returns the
     * running service, or null until it has been created.
     */
    public static WebSocketService getInstance(Context context) {
        if (instance == null) {
            try {
                context.startService(new Intent(context, WebSocketService.class));
            } catch (IllegalStateException e) {
                // Android 8+ refuses background starts; the socket is opened anyway.
                Log.w(TAG, "getInstance: " + e.getMessage());
            }
        }
        if (!WebSocketClient.connected) {
            WebSocketClient.getInstance().wsCreateDelayed(0);
        }
        return instance;
    }

    /**
     * Stops the service. With disconnect set, the socket is closed too and no reconnect is
     * scheduled.
     */
    public static void stopService(Context context, boolean disconnect) {
        if (disconnect) {
            WebSocketClient.getInstance().disconnect(4, "STOP WS SERVICE", false);
        }
        context.stopService(new Intent(context, WebSocketService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
