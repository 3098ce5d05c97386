package unnamed;

import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;

import tj.takom.salom.app.AppController;

/**
 * Main-thread event bus. Observers register per event id and get didReceivedNotification with the
 * posted arguments. Ids also serve as request ids of ApiRequests, whose replies are posted under the
 * id of the request. Where one event is posted under one name and observed under another, both
 * names hold the same value.
 */
public class NotificationCenter {

    public static final String TAG = "NotificationCenter";

    private static int totalEvents = 1;

    public static final int DEFAULT = totalEvents++;

    // Requests of ApiRequests; the reply comes back under the same id.
    public static final int SEND_CODE = totalEvents++;
    public static final int RESEND_CODE = totalEvents++;
    public static final int VALIDATE_CODE = totalEvents++;
    public static final int SIGN_IN = totalEvents++;
    public static final int CALL_RATE_INFO = totalEvents++;
    public static final int ACCOUNT_DATA = totalEvents++;
    public static final int ACCOUNT_DATA_LOADED = totalEvents++;
    public static final int accountDataLoaded = ACCOUNT_DATA_LOADED;
    public static final int ACCOUNT_UPDATED = totalEvents++;
    public static final int DID_ALLOCATED = totalEvents++;
    public static final int DID_DELETED = totalEvents++;
    public static final int didDeleted = DID_DELETED;
    public static final int DOCUMENT_UPLOADED = totalEvents++;
    public static final int FREE_DIDS_LOADED = totalEvents++;
    public static final int listFreeDids = totalEvents++;
    public static final int venuesLoaded = totalEvents++;
    public static final int tenorResponse = totalEvents++;
    public static final int gifSearchDone = totalEvents++;

    // Connection and session.
    public static final int connectionStateChanged = totalEvents++;
    public static final int connectionState = connectionStateChanged;
    public static final int webSocketStateChanged = connectionStateChanged;
    public static final int networkStateChanged = totalEvents++;
    public static final int socketReady = totalEvents++;
    public static final int sessionDeleted = totalEvents++;
    public static final int apiKeyUnauthorized = sessionDeleted;
    public static final int API_LOG_OUT = sessionDeleted;
    public static final int sessionSuspended = totalEvents++;
    public static final int accountSuspended = sessionSuspended;
    public static final int appUpdateAvailable = totalEvents++;

    // Account and contacts.
    public static final int accountUpdated = totalEvents++;
    public static final int balanceUpdated = accountUpdated;
    public static final int contactsUpdated = totalEvents++;
    public static final int CONTACTS_UPDATED = contactsUpdated;
    /** The contacts changed, or their sync or load runs: (action: "loading", "loaded" or ""). */
    public static final int phoneContactsLoaded = contactsUpdated;
    public static final int CONTACTS_SYNC_STATE = phoneContactsLoaded;
    public static final int contactsLoad = phoneContactsLoaded;
    public static final int contactNumberRemoved = totalEvents++;
    public static final int searchStateChanged = totalEvents++;
    public static final int searchTextChanged = totalEvents++;

    // Chats and messages.
    public static final int unreadCountChanged = totalEvents++;
    public static final int chatListChanged = totalEvents++;
    public static final int channelAction = totalEvents++;
    /** A member's typing or other chat action, as the server notifies it: (channel id, account id, action). */
    public static final int chatStatusChanged = channelAction;
    public static final int userTyping = channelAction;
    public static final int bubbleStateChanged = totalEvents++;
    public static final int messageSent = totalEvents++;
    public static final int refreshStopped = totalEvents++;
    public static final int messagesLoaded = refreshStopped;
    public static final int ownAvatarUpdated = totalEvents++;
    public static final int roomAvatarUpdated = totalEvents++;
    public static final int albumsDidLoad = totalEvents++;
    public static final int callsUpdated = totalEvents++;
    public static final int dataUpdated = totalEvents++;

    // Audio playback and recording.
    public static final int audioPlaybackStarted = totalEvents++;
    public static final int audioPlaybackCompleted = totalEvents++;
    public static final int audioPlayingStateChanged = totalEvents++;
    public static final int audioProgressChanged = totalEvents++;
    public static final int audioRecorded = totalEvents++;
    public static final int recordStarted = totalEvents++;
    public static final int recordStopped = totalEvents++;
    public static final int recordInterrupted = totalEvents++;
    public static final int recordProgressChanged = totalEvents++;

    // Calls.
    public static final int callStateChanged = totalEvents++;
    public static final int CALL_STATE_CHANGED = callStateChanged;
    public static final int EVENT_CALL_STATE = callStateChanged;
    public static final int activeCallChanged = callStateChanged;
    public static final int callParticipantsChanged = totalEvents++;
    public static final int EVENT_CALL_CHANGED = callParticipantsChanged;
    public static final int callError = totalEvents++;
    public static final int EVENT_CALL_ERROR = callError;
    public static final int callErrorRes = totalEvents++;
    public static final int EVENT_CALL_TOAST = callErrorRes;
    public static final int youMuted = totalEvents++;
    public static final int EVENT_CALL_MUTE = youMuted;
    public static final int callQualityRequest = totalEvents++;
    public static final int callEnded = callQualityRequest;

    private final SparseArray<ArrayList<NotificationCenterDelegate>> observers = new SparseArray<>();
    private final SparseArray<ArrayList<NotificationCenterDelegate>> removeAfterBroadcast = new SparseArray<>();
    private final SparseArray<ArrayList<NotificationCenterDelegate>> addAfterBroadcast = new SparseArray<>();
    private int broadcasting = 0;

    /** Receives the events an object registered for. */
    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    private static volatile NotificationCenter instance;

    public static NotificationCenter getInstance() {
        if (instance == null) {
            synchronized (NotificationCenter.class) {
                if (instance == null) {
                    instance = new NotificationCenter();
                }
            }
        }
        return instance;
    }

    /**
     * Calls every observer of id with args on the main thread. A post from another thread is
     * handed to the main thread first. Observers added or removed while the event is delivered
     * take effect once delivery is over.
     */
    public void postNotification(int id, Object... args) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppController.postToMain(() -> postNotification(id, args));
            return;
        }
        broadcasting++;
        ArrayList<NotificationCenterDelegate> objects = observers.get(id);
        if (objects != null && !objects.isEmpty()) {
            for (int a = 0; a < objects.size(); a++) {
                objects.get(a).didReceivedNotification(id, args);
            }
        }
        broadcasting--;
        if (broadcasting == 0) {
            for (int a = 0; a < removeAfterBroadcast.size(); a++) {
                for (NotificationCenterDelegate d : removeAfterBroadcast.valueAt(a)) {
                    removeObserver(d, removeAfterBroadcast.keyAt(a));
                }
            }
            removeAfterBroadcast.clear();
            for (int a = 0; a < addAfterBroadcast.size(); a++) {
                for (NotificationCenterDelegate d : addAfterBroadcast.valueAt(a)) {
                    addObserver(d, addAfterBroadcast.keyAt(a));
                }
            }
            addAfterBroadcast.clear();
        }
    }

    /** Registers observer for id; registering twice has no further effect. */
    public void addObserver(NotificationCenterDelegate observer, int id) {
        SparseArray<ArrayList<NotificationCenterDelegate>> target = broadcasting != 0 ? addAfterBroadcast : observers;
        ArrayList<NotificationCenterDelegate> objects = target.get(id);
        if (objects == null) {
            target.put(id, objects = new ArrayList<>());
        }
        if (!objects.contains(observer)) {
            objects.add(observer);
        }
    }

    public void removeObserver(NotificationCenterDelegate observer, int id) {
        if (broadcasting != 0) {
            ArrayList<NotificationCenterDelegate> objects = removeAfterBroadcast.get(id);
            if (objects == null) {
                removeAfterBroadcast.put(id, objects = new ArrayList<>());
            }
            objects.add(observer);
            return;
        }
        ArrayList<NotificationCenterDelegate> objects = observers.get(id);
        if (objects != null) {
            objects.remove(observer);
        }
    }
}
