/*
 * Keeps a foreground service running for a call and shows a notification that follows the call's
 * state. start() launches it with the call id and incoming flag. onCreate registers for call-state
 * events, posts a placeholder foreground notification on Android O and later, and acquires a
 * partial wake lock. onStartCommand may open the call screen and posts the first call
 * notification. Each CALL_STATE_CHANGED event rebuilds that notification from CallManager's active
 * call until the call is seen as connected. onDestroy undoes the registration, the foreground
 * state and the wake lock.
 */
package tj.takom.salom.voip;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;

import unnamed.AppNotificationManager;
import unnamed.CallManager;
import unnamed.Channel;
import unnamed.ChatManager;
import unnamed.NotificationCenter;

public class CallService extends Service implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Acquired in onCreate and released in onDestroy; stays null if the power service is missing
     * or creating the lock threw.
     */
    public PowerManager.WakeLock wakeLock;

    /**
     * Becomes true once the active call has a positive connectTime; from then on
     * didReceivedNotification stops updating the notification, and onStartCommand recomputes it.
     */
    public boolean connected = false;

    public static void start(Context context, String callId, boolean incoming) {
        Intent intent = new Intent(context, CallService.class);
        intent.putExtra("EXTRA_CALL_ID", callId);
        intent.putExtra("EXTRA_INCOMING", incoming);

        // From Android O a service started this way must call startForeground soon after starting,
        // which onCreate does with a placeholder notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        Log.d("CallService", "receivedNotification: CallStateChanged");

        if (id == NotificationCenter.CALL_STATE_CHANGED) {
            CallObject call = CallManager.getInstance().getActiveCall();
            // Example: an event with connectTime 0 and state RINGING shows answer controls; a
            // later event with connectTime 5 sets connected, shows the plain notification, and
            // every event after that is skipped.
            if (call != null && !connected) {
                connected = call.connectTime > 0;
                if (connected) {
                    showCallNotification(call, false);
                } else {
                    if (call.callState.equals("RINGING")) {
                        showCallNotification(call, true);
                    } else {
                        showCallNotification(call, false);
                    }
                }
            }
        }
    }

    public final void showCallNotification(CallObject call, boolean answer) {
        Log.d("CallService", "start showAnswer: " + answer);

        if (call != null) {
            try {
                String userTitle = getString(R.string.user);
                String userLabelOrSipAddress = null;

                // Conference calls take the title from the channel's nickname and the second line
                // from the channel id, falling back to the conference_call string when no nickname
                // is found.
                if (call.isConference()) {
                    userTitle = null;
                    if (call.accountId != null) {
                        Channel channel = ChatManager.getInstance().getChannelById(call.accountId);
                        if (channel != null) {
                            if (channel.getChannelId() != null) {
                                userLabelOrSipAddress = channel.getChannelId();
                            }
                            if (!TextUtils.isEmpty(channel.getNickName())) {
                                userTitle = channel.getNickName();
                            }
                        }
                    }

                    if (TextUtils.isEmpty(userTitle)) {
                        userTitle = getString(R.string.conference_call);
                    }
                } else {
                    // One-to-one calls use the first participant in the map's value order: its SIP
                    // address or the generic user string as the title, and its label as the second
                    // line; with no participants the title stays generic and the second line null.
                    if (call.participantsByTag.size() > 0) {
                        CallObject.Participant participant = (CallObject.Participant) call.participantsByTag.values().toArray()[0];
                        if (TextUtils.isEmpty(participant.sipAddress)) {
                            userTitle = getString(R.string.user);
                        } else {
                            userTitle = participant.sipAddress;
                        }
                        userLabelOrSipAddress = participant.label;
                    }
                }

                Notification notification = AppNotificationManager.buildCallNotification(this,
                        call.callId,
                        call.hasRemoteOffer,
                        userTitle,
                        userLabelOrSipAddress,
                        call.connectTime,
                        answer,
                        call.settings.videoEnabled,
                        call.isConference());

                // A fixed id means each later call replaces the earlier call notification.
                startForeground(10101, notification);
            } catch (Exception e) {
                // Any failure while building or posting is only logged, and the service keeps
                // running.
                AppController.logError("StartForeground", e.getMessage());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only through start().
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("CallService", "onCreate");

        super.onCreate();

        NotificationCenter.getInstance().addObserver(this, NotificationCenter.CALL_STATE_CHANGED);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                startForeground(30303, AppNotificationManager.buildAppNotification());
            } catch (Exception e) {
                AppController.logError("StartForeground", e.getMessage());
            }
        }

        try {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (powerManager != null) {
                // A partial lock keeps the CPU running while the screen is off, tagged
                // "salom:CallServiceWakeLock".
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Salom".toLowerCase() + ":CallServiceWakeLock");
                wakeLock.acquire();
            }
        } catch (Exception e) {
            Log.d("CallService", "onCreate: wakeLock", e);
        }
    }

    @Override
    public void onDestroy() {
        Log.d("CallService", "onDestroy");

        super.onDestroy();

        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.CALL_STATE_CHANGED);
        // Passing true also removes the foreground notification.
        stopForeground(true);

        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String callId = intent.getStringExtra("EXTRA_CALL_ID");
        boolean incoming = intent.getBooleanExtra("EXTRA_INCOMING", false);
        Log.d("CallService", "onStartCommand: callId: " + callId);

        // Incoming calls open the call screen here only on API 21 or lower, and later versions get
        // just the notification; outgoing calls always open it.
        if (incoming) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                CallActivity.startCall(this, callId);
            }
        } else {
            CallActivity.startCall(this, callId);
        }

        CallObject call = CallManager.getInstance().getActiveCall();
        if (call != null) {
            connected = call.connectTime > 0;
            // Answer controls are shown only while the call has not connected.
            showCallNotification(call, !connected);
        }

        // The system will not recreate the service after killing it, so onStartCommand is not
        // rerun without the call extras.
        return Service.START_NOT_STICKY;
    }
}
