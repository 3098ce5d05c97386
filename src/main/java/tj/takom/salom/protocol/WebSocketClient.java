/*
 * Keeps one authenticated WebSocket connection for the app, as a lazily created singleton. The
 * constructor registers a connectivity receiver that closes the socket and reconnects after a
 * random delay when the network changes. wsCreateDelayed runs wsCreate on a Timer thread. wsCreate
 * checks its preconditions, attaches auth headers and a listener, and that listener keeps the
 * shared connected and connecting flags in step, schedules retries and forwards binary frames to
 * WebSocketProtocol on the main thread. A Handler kill timer, restarted on each received message
 * and each reconnect attempt, stops WebSocketService after a quiet period, and the sendRequest
 * overloads fill in defaults and delegate to WebSocketProtocol.
 */
package tj.takom.salom.protocol;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;

import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import okio.ByteString;

import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketProtocol.CallBack;

import unnamed.AccountStore;
import unnamed.ApiConstants;
import unnamed.CallManager;
import unnamed.DeviceIdProvider;
import unnamed.ForegroundTracker;

import unnamed.NotificationCenter;
import unnamed.ViewUtils;

public class WebSocketClient {

    private static volatile WebSocketClient instance;

    private static final String TAG = "WSC";
    /**
     * These values serve both as Handler message codes and as delays; because the two codes
     * differ, handleMessage can tell which timer fired.
     */
    private static final int KILL_INTERVAL_SCREEN_OFF = 1000 * 30; // 30 sec
    private static final int KILL_INTERVAL_SCREEN_ON = 1000 * 60 * 5; // 5 min

    /**
     * Receives every decoded incoming message and handles outgoing requests; the sendRequest
     * overloads below delegate here.
     */
    public WebSocketProtocol socketProtocol = new WebSocketProtocol();
    private WebSocket webSocket = null;
    /**
     * Set before a connect attempt and cleared by onConnected, onConnectError, onDisconnected or a
     * failed setup, so wsCreate drops any attempt that overlaps one in progress.
     */
    private volatile boolean connecting = false;
    /**
     * Read by the listener callbacks to decide whether to schedule another wsCreate; disconnect
     * overwrites it, and wsCreate sets it back to true on each new attempt.
     */
    private boolean reconnect = true;
    /**
     * Static and shared by every thread that touches this client; sendRequest(ByteString) sends
     * only while it is true.
     */
    public static boolean connected = false;
    /**
     * Stays false until the first connectivity broadcast has been seen, so the sticky broadcast
     * Android delivers on registration does not trigger a disconnect.
     */
    private boolean ignoreFirst = false;
    private long lastPongTime = 0;
    /**
     * Counts consecutive connect failures; it is reset in onConnected and used by getRandom to
     * switch to the fixed 30 second delay.
     */
    private int errorCount = 0;

    /**
     * Handler() binds to the looper of the thread that creates the instance, so getInstance must
     * first run on a thread with a Looper, such as the main thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Fires five minutes after the last activity while the screen was on. It stops the
                // service only when the app is in the background; otherwise nothing is rescheduled
                // here.
                case KILL_INTERVAL_SCREEN_ON:
                    if (ForegroundTracker.getInstance(AppController.getInstance()).isInBackground()) {
                        Log.d(TAG, "handleMessage kill message and app in background");
                        disconnect(1, "STOPING WS SERVICE AFTER " + KILL_INTERVAL_SCREEN_ON, false);
                        WebSocketService.stopService(AppController.getInstance(), true);
                    }
                    break;
                // Fires 30 seconds after the last activity while the screen was off, and stops the
                // service unless the screen is on again or a call is active.
                case KILL_INTERVAL_SCREEN_OFF:
                    if (!AppController.interactive && CallManager.getInstance().getActiveCall() == null) {
                        Log.d(TAG, "handleMessage kill message and screen off: " + AppController.interactive);
                        disconnect(1, "STOPING WS SERVICE AFTER " + KILL_INTERVAL_SCREEN_OFF, false);
                        WebSocketService.stopService(AppController.getInstance(), true);
                    }
                    break;
            }
        }
    };

    // random reconnect delay; a separate range is used while a call is active
    private int getRandom() {
        // Adding 1 makes the range inclusive: with min 1000 and max 3000, (int)(Math.random() *
        // 2001) gives 0 to 2000, so the delay is 1000 to 3000 ms. After ten consecutive connect
        // errors with no call, a flat 30000 ms is used.
        if (CallManager.getInstance().getActiveCall() != null)
            return AccountStore.inCallReconnectMinMs + (int) (Math.random() * ((AccountStore.inCallReconnectMaxMs - AccountStore.inCallReconnectMinMs) + 1));
        else if (errorCount < 10)
            return AccountStore.generalReconnectMinMs + (int) (Math.random() * ((AccountStore.generalReconnectMaxMs - AccountStore.generalReconnectMinMs) + 1));
        return 30000;
    }

    private WebSocketClient() {
        BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A change to a connected network closes the socket with reconnect kept on and
                // schedules a new connect. No active network closes it with reconnect off, which
                // also cancels the kill timers.
                if (intent.getAction() != null && intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    if (ignoreFirst) {
                        Log.d(TAG, "onReceive: network state");

                        ConnectivityManager connectivityManager =
                                (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo activeNetwork = null;
                        if (connectivityManager != null)
                            activeNetwork = connectivityManager.getActiveNetworkInfo();
                        if (activeNetwork != null && activeNetwork.isConnected()) {
                            // On one specific device model the reconnect is skipped and only
                            // logged.
                            if (Build.MANUFACTURER.toLowerCase().equals("samsung") && Build.MODEL.toLowerCase().equals("sm-j120f")) {
                                Log.d(TAG, "onReceive: samsung SM-J120F");
                            } else {
                                disconnect(2, "SWITCHING NETWORK ACTION " + activeNetwork.getType(), true);
                                wsCreateDelayed(getRandom());
                            }
                        } else
                            disconnect(2, "SWITCHING NETWORK OFF", false);
                    }
                    ignoreFirst = true;
                }
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        AppController.getInstance().registerReceiver(networkStateReceiver, filter);
    }

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads, and the local copy reads it only once on the fast path.
     */
    public static WebSocketClient getInstance() {
        WebSocketClient tmp = instance;
        if (tmp == null) {
            synchronized (WebSocketClient.class) {
                tmp = instance;
                if (tmp == null) {
                    tmp = new WebSocketClient();
                    instance = tmp;
                }
            }
        }
        return tmp;
    }

    /**
     * Connect preconditions, in order: a network, no already-connected socket and a logged-in
     * user. Failing any of them returns without scheduling a retry.
     */
    private void wsCreate() {
        if (!ViewUtils.isNetworkConnected(AppController.getInstance())) {
            Log.w(TAG, "wsCreate: No internet connection.");
            return;
        } else if (webSocket != null && connected) {
            Log.w(TAG, "wsCreate: ws already setup. Must be disconnected first");
            return;
        }

        if (!AppController.getInstance().isLoggedIn()) {
            connected = false;
            return;
        }

        // The check and the set of connecting happen under the lock, so two timer threads cannot
        // both start a connection.
        synchronized (this) {
            if (connecting) {
                Log.d(TAG, "wsCreate: connecting");
                return;
            }
            reconnect = true;
            connecting = true;
        }
        Log.d(TAG, "wsCreate: try connecting");
        try {
            WebSocketFactory factory = new WebSocketFactory();
            factory.setVerifyHostname(true);
            // Waits at most 10 seconds for the connection to be established.
            factory.setConnectionTimeout(10 * 1000);
            try {
                SSLContext context = SSLContext.getDefault();
                factory.setSSLContext(context);
            } catch (NoSuchAlgorithmException e) {
                AppController.logException(e, TAG, "SSLContext.getDefault()");
            }
            String connectUrl = ApiConstants.getWebSocketUrl();
            Log.d(TAG, "connect to: " + connectUrl);
            webSocket = factory.createSocket(connectUrl);

            String jwt = AppController.getInstance().getJwt();
            String token = AppController.getInstance().getSessionToken();
            webSocket.addHeader("X-Api-Key", "YOUR_API_KEY");

            // A JWT, when present, is the only auth header besides the API key. Otherwise the
            // session token is sent along with device and app headers, and with neither, reconnect
            // is turned off so no retry loop starts.
            if (!TextUtils.isEmpty(jwt)) {
                webSocket.addHeader("Authorization", String.format("Bearer %s", jwt));
            } else if (!TextUtils.isEmpty(token)) {
                String account = AppController.getInstance().getAccount();
                webSocket.addHeader("X-Auth-Token", token);
                webSocket.addHeader("X-App-Version", ViewUtils.getAppVersionString());
                webSocket.addHeader("X-Device-ID", DeviceIdProvider.getInstance(AppController.getInstance()).getDeviceId());
                webSocket.addHeader("X-Device-Name", ViewUtils.getDeviceInfo());
                webSocket.addHeader("X-Platform", "android");
                webSocket.addHeader("X-App-Language", AppController.getInstance().getLanguage2());
                webSocket.addHeader("X-Account-ID", account);
            } else {
                Log.e(TAG, "wsCreate: ALL TOKENS = NULL");
                reconnect = false;
                connecting = false;
                return;
            }

            // The library sends a ping every 25 seconds, and each pong updates lastPongTime.
            webSocket.setPingInterval(25000);
            webSocket.addListener(new WebSocketAdapter() {

                @Override
                public void handleCallbackError(WebSocket webSocketHandler, Throwable throwable) throws Exception {
                    super.handleCallbackError(webSocketHandler, throwable);
                    Log.d(TAG, "handleCallbackError: " + throwable);
                }

                @Override
                public void onConnected(WebSocket webSocketHandler, Map<String, List<String>> headers) throws Exception {
                    // Clears the error count so getRandom goes back to the configured range, then
                    // notifies listeners on the main thread.
                    errorCount = 0;
                    Log.d(TAG, "onConnected: Websockets service connected");
                    connected = true;
                    connecting = false;
                    AppController.postToMain(() -> NotificationCenter.getInstance().postNotification(NotificationCenter.webSocketStateChanged, State.CONNECTED));
                }

                @Override
                public void onConnectError(WebSocket webSocketHandler, WebSocketException exception) throws Exception {
                    // Nulls the socket before calling disconnect, so disconnect skips closing it.
                    // It passes the current reconnect flag through unchanged and then schedules
                    // the next attempt with a random delay.
                    errorCount++;
                    Log.e(TAG, "onConnectError: ", exception);
                    AppController.logException(exception, TAG, "onConnectError");
                    if (connected)
                        connected = false;
                    connecting = false;
                    webSocket = null;
                    disconnect(3, "ON FAILURE WS " + exception.getMessage(), reconnect);
                    if (reconnect)
                        wsCreateDelayed(getRandom());
                }

                @Override
                public void onDisconnected(WebSocket webSocketHandler, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
                    Log.w(TAG, "onDisconnected: Websockets disconnected and closed by server = " + closedByServer);
                    if (serverCloseFrame != null) {
                        Log.w(TAG, "onDisconnected: " + serverCloseFrame.getCloseReason() + " - " + serverCloseFrame.getCloseReason());
                    }
                    connected = false;
                    connecting = false;
                    webSocket = null;
                    AppController.postToMain(() -> NotificationCenter.getInstance().postNotification(NotificationCenter.webSocketStateChanged, State.DISCONNECTED));
                    // The reconnect flag is read 200 ms later on the main thread, so a disconnect
                    // call with reconnect false that arrives within that window prevents the
                    // retry.
                    AppController.postToMainDelayed(() -> {
                        if (reconnect)
                            wsCreateDelayed(getRandom());
                    }, 200);
                }

                @Override
                public void onBinaryMessage(WebSocket websocket, byte[] binary) throws Exception {
                    // Bytes are decoded with the platform default charset, which is UTF-8 on
                    // Android, and each message also restarts the kill timer.
                    String message = new String(binary);
                    Log.d(TAG, "onBinaryMessage: " + message + " time: " + System.currentTimeMillis());
                    updateKillTime();

                    AppController.postToMain(() -> socketProtocol.receivedData(message, true));
                }

                @Override
                public void onPongFrame(WebSocket webSocketHandler, WebSocketFrame webSocketFrame) throws Exception {
                    super.onPongFrame(webSocketHandler, webSocketFrame);
                    lastPongTime = System.currentTimeMillis();
                }

                @Override
                public void onFrameSent(WebSocket webSocketHandler, WebSocketFrame webSocketFrame) throws Exception {
                    super.onFrameSent(webSocketHandler, webSocketFrame);
                    if (webSocketFrame != null && webSocketFrame.isPingFrame() && lastPongTime > 0) {
                        long diff = System.currentTimeMillis() - lastPongTime;
                        int compare = Long.compare(diff, 1000 * 35);
                    }
                }

                @Override
                public void onError(WebSocket webSocketHandler, WebSocketException exception) throws Exception {
                    super.onError(webSocketHandler, exception);
                    Log.e(TAG, "onError: " + exception);

                    Log.e(TAG, "onError:error: " + exception.getError());

                }

                @Override
                public void onUnexpectedError(WebSocket webSocketHandler, WebSocketException exception) throws Exception {
                    super.onUnexpectedError(webSocketHandler, exception);
                    Log.d(TAG, "onUnexpectedError: " + exception);
                }

                @Override
                public void onStateChanged(WebSocket webSocketHandler, WebSocketState newState) throws Exception {
                    super.onStateChanged(webSocketHandler, newState);
                    Log.d(TAG, "onStateChanged: " + newState);
                }
            });
            // connect() blocks until the handshake succeeds or fails; wsCreate runs on the Timer
            // thread from wsCreateDelayed, so the main thread is not held.
            webSocket.connect();
        } catch (Exception e) {
            // Any setup or connect exception clears both flags, so the connecting guard does not
            // block a later wsCreate.
            connecting = false;
            connected = false;
            e.printStackTrace();
            AppController.logException(e, TAG, "wsCreate() Websockets create exception");
        }
    }

    /**
     * i is only a tag for the log. Passing reconnect false also cancels the kill timers. The
     * socket is closed with code 1000, normal closure, and DISCONNECTED is posted even when no
     * socket existed.
     */
    public void disconnect(int i, String log, boolean reconnect) {
        Log.d(TAG, "disconnectedCleanup: i: " + i + " log: " + log);
        if (connected)
            connected = false;
        this.reconnect = reconnect;
        if (!reconnect)
            removeAllMessages();
        if (webSocket != null) {
            try {
                webSocket.disconnect(1000, log);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        webSocket = null;
        AppController.postToMain(() -> NotificationCenter.getInstance().postNotification(NotificationCenter.webSocketStateChanged, State.DISCONNECTED));
    }

    public void removeAllMessages() {
        if (handler != null) {
            handler.removeMessages(KILL_INTERVAL_SCREEN_ON);
            handler.removeMessages(KILL_INTERVAL_SCREEN_OFF);
        }
    }

    /**
     * Sends nothing and returns false while disconnected; the data is not queued for later.
     */
    public boolean sendRequest(ByteString data) {
        if (webSocket != null && connected) {
            webSocket.sendBinary(data.toByteArray());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only one kill timer is pending at a time: both are cleared, then the one matching the
     * current screen state is posted, 300000 ms when interactive and 30000 ms otherwise.
     */
    public void updateKillTime() {
        if (handler != null) {
            removeAllMessages();
            if (AppController.interactive)
                handler.sendEmptyMessageDelayed(KILL_INTERVAL_SCREEN_ON, KILL_INTERVAL_SCREEN_ON);
            else
                handler.sendEmptyMessageDelayed(KILL_INTERVAL_SCREEN_OFF, 30000);
        }
    }

    /**
     * Each call creates its own Timer, and cancelling it inside run ends that timer's thread after
     * its single task. The connecting check in wsCreate reduces overlapping calls to one attempt.
     */
    public void wsCreateDelayed(long delay) {
        updateKillTime();
        final Timer createTimer = new Timer();
        createTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                createTimer.cancel();
                wsCreate();
            }
        }, delay);
    }

    public class State {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
    }

    /**
     * Overloads without a messageId use a new random UUID, those without a timeout use 30 seconds,
     * and a missing callback is passed as null.
     */
    public void sendRequest(ProtocolMethods method, WSObjects.WSObject object) {
        sendRequest(method, object, UUID.randomUUID().toString());
    }

    public void sendRequest(ProtocolMethods method, WSObjects.WSObject object, long timeout) {
        sendRequest(method, object, timeout, null);
    }

    public void sendRequest(ProtocolMethods method, WSObjects.WSObject object, CallBack callback) {
        sendRequest(method, object, UUID.randomUUID().toString(), callback);
    }

    public void sendRequest(ProtocolMethods method, WSObjects.WSObject object, String messageId) {
        sendRequest(method, object, messageId, null);
    }

    /**
     * This overload always makes its own random message id, since it has no messageId parameter.
     */
    public void sendRequest(ProtocolMethods method, WSObjects.WSObject object, long timeout, CallBack callback) {
        socketProtocol.sendRequest(method, object, UUID.randomUUID().toString(), timeout, callback);
    }

    public void sendRequest(ProtocolMethods method, WSObjects.WSObject object, String messageId, CallBack callback) {
        socketProtocol.sendRequest(method, object, messageId, 1000 * 30, callback);
    }



}
