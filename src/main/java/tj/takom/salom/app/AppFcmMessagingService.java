/*
 * Handles push messages and token refreshes. Each value in a message's data map is read as JSON: a
 * first parse reads only its method, and a second, typed parse follows for the two methods
 * handled. A settings notification is passed to AccountStore. A wake-up notification, for a
 * logged-in user, either pings an open socket and forces a reconnect when the reply is not a ping
 * result, or flags pref_wake_up and calls WebSocketService.getInstance. onNewToken registers a
 * token only when it is non-empty and differs from the stored pref_fcm value.
 */
package tj.takom.salom.app;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.utils.protocols.AccountMethods;
import app.utils.protocols.AnnotatedDeserializer;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.SystemMethods;
import app.utils.protocols.WSObjects;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.protocol.WebSocketProtocol;
import tj.takom.salom.protocol.WebSocketService;

import unnamed.AccountStore;

public class AppFcmMessagingService extends FirebaseMessagingService {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        if (remoteMessage != null) {
            for (String item : remoteMessage.getData().values()) {
                try {
                    // The hierarchy adapter makes AnnotatedDeserializer handle WSObject and all of
                    // its subclasses wherever they occur in the payload.
                    Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(WSObjects.WSObject.class, new AnnotatedDeserializer<>()).create();

                    // The first parse reads only the method field, to pick which typed parse to
                    // run next.
                    ProtocolMethods method = gson.fromJson(item, WebSocketProtocol.WSMethod.class).method;

                    // Values without a method are skipped. Methods other than the two cases below
                    // leave the switch without any action.
                    if (method == null) continue;
                    switch (method) {
                        case notifyUserSettings:
                            // The anonymous TypeToken subclass keeps both generic arguments, so
                            // Gson can build params as a Settings object.
                            final WebSocketProtocol.WSNotification<ProtocolMethods, AccountMethods.Notifications.Settings> nSettings = gson.fromJson(item, new TypeToken<WebSocketProtocol.WSNotification<ProtocolMethods, AccountMethods.Notifications.Settings>>() {
                            }.getType());
                            if (nSettings != null && nSettings.params != null) {
                                AccountStore.getInstance().onSettingsNotify(nSettings.params);
                            }
                            break;
                        case notifyWakeUp:
                            if (AppController.getInstance().isLoggedIn()) {
                                // The connection check and the reconnect both run inside the
                                // Runnable given to AppController.postToMain.
                                AppController.postToMain(() -> {
                                    if (WebSocketClient.connected) {
                                        // ping the open socket; reconnect if it does not answer
                                        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestSystemPing, new SystemMethods.Request.Ping(), 5000L, object -> {
                                            // Any object other than a Ping.Result reaching this
                                            // callback leads to a disconnect with reason
                                            // "FCM_RECONNECT".
                                            if (object instanceof SystemMethods.Request.Ping.Result) {
                                                android.util.Log.d("FirebaseMessageService", "onResponse: WS already connected");
                                            } else {
                                                AppController.postToMain(() -> WebSocketClient.getInstance().disconnect(50, "FCM_RECONNECT", true));
                                            }
                                        });
                                    } else {
                                        // The flag is written before WebSocketService.getInstance
                                        // is called.
                                        AppController.getInstance().putBooleanPref("pref_wake_up", true);
                                        WebSocketService.getInstance(AppController.getInstance());
                                    }
                                });
                            }
                            break;
                    }
                } catch (Exception e) {
                    AppController.logError("FirebaseMessageService", "onMessageReceived: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        android.util.Log.d("FirebaseMessageService", "onNewToken: ");

        // Example: if the stored pref_fcm is "abc" and s is "abc", nothing happens; if s is "abd",
        // the status is set to "updated" and "abd" is registered. An empty s is always ignored.
        if (!TextUtils.isEmpty(s) && !s.equals(AppController.getInstance().getStringPref("pref_fcm", ""))) {
            AppController.getInstance().putStringPref("pref_fcm_status", "updated");
            AppController.getInstance().registerPushToken(s);
        }
    }
}
