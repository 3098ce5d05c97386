package unnamed;
import android.app.Application;
import android.util.Log;
import app.utils.protocols.ChannelMethods;
import app.utils.protocols.MessageMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.SystemMethods;
import app.utils.protocols.WSObjects;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.widgets.chat.ChatMessageView;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.IconCompat;
import app.utils.protocols.AccountMethods;
import app.utils.protocols.ApiMethods;
import com.google.android.gms.maps.model.LatLng;
import io.realm.Case;
import io.realm.RealmQuery;
import io.realm.Sort;
import java.util.Arrays;
import java.util.Set;
import tj.takom.salom.R;
import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.protocol.WebSocketProtocol;
import tj.takom.salom.utils.ImageUtils;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

/**
 * Singleton reached through getInstance. Keeps local chat state in step with the server: it builds
 * outgoing messages of each kind, attaches them to their channel and sends them over
 * WebSocketClient. Each database method opens its own instance, wraps its writes in begin and
 * commit, and closes it; results that touch the socket or the chat list are posted to the main
 * thread.
 */
public class ChatManager {

    /**
     * Log tag for every message this class writes; the anonymous Realm callbacks read it through
     * getLogTag.
     */
    public static final String TAG = "gk1";
    /**
     * The manager built by getInstance on first use; every later getInstance call returns this
     * same object.
     */
    public static ChatManager instance;
    /**
     * Background queue for the database work. Entry points post their tasks here so Realm writes
     * for incoming data run off the calling thread, each database task with an instance it opens
     * and closes itself. refreshWithThrottle also uses it to run finishSync after a delay of 3000.
     */
    public static volatile DispatchQueue executor = new DispatchQueue("chatQueue");
    /**
     * Default Realm opened once by the constructor and kept for the life of the manager. Realm
     * instances belong to the thread that opened them, so the query methods that return
     * RealmResults and the executeTransactionAsync writers that use this field have to be called
     * on the thread that first ran getInstance.
     */
    public final Realm realm;
    /**
     * Per server message id, how often loadSpecificMessage has asked the server for that one
     * message. A first request finds no entry, stores 1 and then raises it to 2, so after n
     * requests the value is n + 1.
     */
    public Map<String, Integer> counters = new HashMap<>();
    /**
     * Message ids whose map snapshot loadLocationSnapshot has already started; a repeated call for
     * an id in this list returns at once.
     */
    public ArrayList<String> pendingIds = new ArrayList<>();
    public ArrayList<String> ids = new ArrayList<>();
    /**
     * Own account id cached by getAccountId and setAccountId. bubbleStateOf, applySendResult, the
     * call check in saveMessage and getUnownedDmChannels read this field directly instead of
     * calling getAccountId, so one of those two methods must have filled it before they run.
     */
    public static String currentAccountId = null;
    public static String activeChannelId;
    public static long timestamp;
    /**
     * Wall-clock time in milliseconds of the last showNotifications call; refreshWithThrottle
     * shows notifications at once only when more than 3000 ms have passed since then.
     */
    public static long lastSyncTime = 0L;
    /**
     * True from the moment refreshWithThrottle schedules a delayed finishSync until finishSync
     * runs, so repeated calls inside that window queue no second delayed pass.
     */
    public static boolean isSyncing = false;

    /**
     * Built only through getInstance, so the realm field is opened on the thread of the first
     * getInstance call.
     */
    public ChatManager(Application app) {
        // Initialize database instance
        realm = Realm.getDefaultInstance();
    }

    /**
     * Main-thread follow-up to a LeaveChannel error whose id is not -1: the local chat is still
     * removed, through removePendingChannel and deleteChat, just as after a successful leave.
     * channelId here is the local id.
     */
    private void notifyChannelError(String channelId) {
        removePendingChannel(channelId);
    }

    /**
     * Works out how a message bubble joins its neighbours in messages, which every caller passes
     * sorted by timeStamp ascending. isOutgoing is true when the sender is the own account;
     * isGrouped when the previous entry has the same sender, is not a service message and has type
     * 11 or lower or 200; isLastInGroup turns false only when the next entry has the same sender
     * and such a type. For [A text, A photo, B text] the middle message is grouped and last in its
     * group, while the first is neither grouped nor last.
     */
    public static ChatMessageView.BubbleState bubbleStateOf(RealmResults<ChatMessage> messages, ChatMessage message) {

        // Get the message index
        int index = messages.indexOf(message);

        // Create bubble state object
        ChatMessageView.BubbleState state = new ChatMessageView.BubbleState();

        // Check outgoing
        String senderId = message.getSender().getAccountId();
        // A sender without an account id simply gives false here; the sender object itself must be
        // present.
        state.isOutgoing = currentAccountId.equals(senderId);

        // Check grouped
        state.isGrouped = false;

        // Check last in group
        state.isLastInGroup = true;

        // Grouping with the previous message needs a prev message
        if (index > 0) {
            // Get prev message
            ChatMessage prevMessage = messages.get(index - 1);

            // Content types up to 11 and call entries (200) can be grouped; date separators (1000)
            // and other service types fail this test and start a new group.
            state.isGrouped = prevMessage != null && prevMessage.getSender() != null && !prevMessage.isServiceMessage() && senderId.equals(prevMessage.getSender().getAccountId()) && (prevMessage.getType() <= 11 || prevMessage.getType() == 200);
        }

        // This check also runs for the message at index 0. When indexOf returns -1,
        // isLastInGroup stays true.
        if (index >= 0 && (index + 1) < messages.size()) {
            // Get next message
            ChatMessage nextMessage = messages.get(index + 1);

            // Example: with 5 entries and the message at index 4, index + 1 equals the size, so
            // this block is skipped and the message stays last in its group.
            state.isLastInGroup = !(nextMessage != null && nextMessage.getSender() != null && senderId.equals(nextMessage.getSender().getAccountId()) && (nextMessage.getType() <= 11 || nextMessage.getType() == 200));
        }

        return state;
    }

    /**
     * Double-checked creation: the unlocked read returns at once when the manager exists, and the
     * second read inside the lock stops two threads that both saw null from building two managers.
     */
    public static ChatManager getInstance() {
        ChatManager localInstance = instance;
        if (localInstance == null) {
            synchronized (ChatManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new ChatManager(AppController.getInstance());
                }
            }
        }
        return localInstance;
    }

    /**
     * Runs on the main thread after deleteChannelLocally has found the channel; a is the local
     * chat id, which removePendingChannel hands to deleteChat for the actual removal.
     */
    private void notifyChannelDeleted(String a) {
        removePendingChannel(a);
    }

    /**
     * Executor worker for a confirmed leave: channelId is the server id and a the local id. It
     * only checks that the channel is stored; the deletion itself happens in deleteChat, posted to
     * the main thread, and a chat list refresh is posted whether or not the channel was found.
     */
    private void deleteChannelLocally(String channelId, String a) {

        final Realm realm = Realm.getDefaultInstance();
        try {

            realm.beginTransaction();

            Channel channel = realm.where(Channel.class).equalTo("channelId", channelId).findFirst();
            if (channel != null) {
                AppController.postToMain(() -> notifyChannelDeleted(a));
            }

            realm.commitTransaction();
            realm.close();

            Log.d(TAG, "deleteChannel: OnSuccess");

            AppController.postToMain(ChatManager.this::refreshChatList);
        } catch (Exception e) {
            Log.e(TAG, "deleteChannel: OnError", e);
            // Any failure, including one from the query, rolls the transaction back and closes the
            // instance so the executor thread keeps no open Realm.
            if (realm.isInTransaction()) realm.cancelTransaction();
            if (!realm.isClosed()) realm.close();
        }
    }

    /**
     * Stores a batch of pushed messages in one transaction. The two flags collect the follow-up
     * work: a[0] turns true when any message has a media type (2 to 5, 9 or 11) and a[1] when any
     * has an author other than the own account. Every message goes through saveMessage with
     * addToList and updateAccountAndRoles both true, so service messages also change the channel's
     * title, roles and members.
     */
    private void saveReceivedMessages(MessageMethods.PublicMessage[] messages, boolean[] a) {
        final Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        for (MessageMethods.PublicMessage m : messages) {

            // Check top priority notification
            if (!a[0] && m.type != null && isMediaType(m.type)) {
                // m.type is a boxed value; the null check keeps isMediaType from unboxing null.
                a[0] = true;
            }

            // A message with no author never sets this flag. Example: a batch of two, one text
            // from the own account and one photo from another user, ends with both flags true.
            if (!a[1] && m.author != null && !m.author.equals(currentAccountId)) {
                a[1] = true;
            }

            Channel channel = realm.where(Channel.class).equalTo("channelId", m.channelId).findFirst();

            // Unknown channel: a row holding only the server id is created so the message has
            // somewhere to go, and the server is asked for the channel on the main thread. When
            // that channel is later saved through saveChannel, its lookup by channelId finds this
            // row and fills it instead of adding a second one.
            if (channel == null) {
                // Add get channel request
                AppController.postToMain(() -> WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetChannel, new ChannelMethods.Request.GetChannel(m.channelId)));

                channel = realm.copyToRealm(new Channel());
                channel.setSynced(false);
                channel.setChannelId(m.channelId);
            }

            // A new message makes an inactive chat active again, so it shows in the chat list.
            ensureChannelLoaded(channel);

            saveMessage(realm, channel, m, true, true);
        }

        realm.commitTransaction();
        realm.close();

        // Both follow-ups run only after commit, so the download pass and the notification pass
        // see the new rows.
        if (a[0]) {
            downloadPendingMedia();
        }

        if (a[1]) {
            // refreshWithThrottle decides when showNotifications runs; refreshChatList is posted
            // to the main thread because it posts to NotificationCenter and, through
            // updateUnreadCount, reads the realm field.
            refreshWithThrottle();
            AppController.postToMain(this::refreshChatList);
        }
    }

    /**
     * Runs on the main thread with the reply to a bundle send. A Result moves on to the executor
     * through onBundleSentAsync; anything else counts as failure of the whole bundle, and every
     * local id in requests is marked not sent.
     */
    private void handleBundleResult(WSObjects.WSObject result, ArrayList requests) {
        if (result instanceof MessageMethods.Request.BundleMessage.Result) {
            MessageMethods.Request.BundleMessage.Result response = (MessageMethods.Request.BundleMessage.Result) result;
            onBundleSentAsync(response);
        } else {
            String[] arr = new String[requests.size()];

            int index = 0;
            // requests is a raw list; its entries are the SendMessage objects sendMessageBundle
            // sent, and localId is the ChatMessage row id that buildSendMessage put there.
            for (Iterator<MessageMethods.Request.SendMessage> iter = requests.iterator(); iter.hasNext(); ) {
                MessageMethods.Request.SendMessage elem = iter.next();
                arr[index++] = elem.localId;
            }

            markMessagesNotSent(arr, -1);
        }
    }

    /**
     * Socket callback for a bundle; the reply is moved to the main thread before
     * handleBundleResult reads it.
     */
    private void onBundleResponse(ArrayList requests, WSObjects.WSObject result) {
        AppController.postToMain(() -> handleBundleResult(result, requests));
    }

    /**
     * Builds the wire media of a stored message from its CallSession. The session keeps media data
     * in generically named fields: subtitle holds the file id, score the height, volume the width,
     * summary the mime type, position the duration, size the rotation, capacity the byte size, and
     * displayName a label, file name or first name. A message with no session, or of a type not
     * listed here such as text (1), gives an empty MessageMedia.
     */
    public static MessageMethods.MessageMedia buildMessageMedia(ChatMessage message) {
        MessageMethods.MessageMedia media = new MessageMethods.MessageMedia();

        if (message.getMedia() != null) {
            CallSession cs = message.getMedia();

            switch (message.getType()) {
                case 2: {
                    MessageMethods.MediaImage m = new MessageMethods.MediaImage();

                    // Photo: file id plus height and width, read from score and volume in that
                    // order.
                    m.fileId = cs.getSubtitle();
                    m.h = cs.getScore();
                    m.w = cs.getVolume();
                    m.mimeType = cs.getSummary();

                    media.image = m;

                    break;
                }
                case 3: {
                    MessageMethods.MediaVideo m = new MessageMethods.MediaVideo();

                    // Video adds duration, rotation and byte size to the photo fields.
                    m.fileId = cs.getSubtitle();
                    m.h = cs.getScore();
                    m.w = cs.getVolume();
                    m.mimeType = cs.getSummary();
                    m.duration = cs.getPosition();
                    m.rotation = cs.getSize();
                    m.size = cs.getCapacity();

                    media.video = m;

                    break;
                }
                case 4: {
                    MessageMethods.MediaAudio m = new MessageMethods.MediaAudio();

                    // Audio keeps its label in displayName.
                    m.label = cs.getDisplayName();
                    m.fileId = cs.getSubtitle();
                    m.duration = cs.getPosition();
                    m.size = cs.getCapacity();
                    m.mimeType = cs.getSummary();

                    media.audio = m;

                    break;
                }
                case 5: {
                    MessageMethods.MediaVoice m = new MessageMethods.MediaVoice();

                    // Voice adds the waveform stored with the session.
                    m.fileId = cs.getSubtitle();
                    m.duration = cs.getPosition();
                    m.size = cs.getCapacity();
                    m.mimeType = cs.getSummary();
                    m.waveform = cs.getWaveform();

                    media.voice = m;

                    break;
                }
                case 6: {
                    MessageMethods.MediaLocation m = new MessageMethods.MediaLocation();

                    // Location: ratio holds the longitude and level the latitude, the same pairing
                    // sendLocation writes.
                    m.label = cs.getDisplayName();
                    m.longitude = cs.getRatio();
                    m.latitude = cs.getLevel();

                    media.location = m;

                    break;
                }
                case 7: {
                    MessageMethods.MediaContact m = new MessageMethods.MediaContact();

                    // Contact: the first profile linked to the session is the contact's account,
                    // or null when none is linked; the phone sits in streamUrl, the first name in
                    // displayName, the last name in avatarUrl and the username in thumbnailUrl, as
                    // saveMessage stores them.
                    m.accountId = cs.getMessages().size() > 0 ? cs.getMessages().get(0).getAccountId() : null;
                    m.phoneNumber = cs.getStreamUrl();
                    m.firstName = cs.getDisplayName();
                    m.lastName = cs.getAvatarUrl();
                    m.username = cs.getThumbnailUrl();

                    media.contact = m;

                    break;
                }

                case 8: {
                    MessageMethods.MediaSticker m = new MessageMethods.MediaSticker();

                    // Sticker: the same fields as a photo.
                    m.fileId = cs.getSubtitle();
                    m.h = cs.getScore();
                    m.w = cs.getVolume();
                    m.mimeType = cs.getSummary();

                    media.sticker = m;

                    break;
                }
                case 9: {
                    MessageMethods.MediaFile m = new MessageMethods.MediaFile();

                    // File: displayName is the file name.
                    m.fileId = cs.getSubtitle();
                    m.fileName = cs.getDisplayName();
                    m.mimeType = cs.getSummary();
                    m.size = cs.getCapacity();

                    media.file = m;

                    break;
                }
                case 10: {
                    MessageMethods.MediaSMS m = new MessageMethods.MediaSMS();

                    // SMS: the four addresses come from the session's ProfileRecord; without one
                    // the SMS media goes out with all four fields null.
                    ProfileRecord pr = cs.getAccount();

                    if (pr != null) {
                        m.toAccount = pr.getDescriptionText();
                        m.toNumber = pr.getSubtitleText2();
                        m.fromAccount = pr.getValueText();
                        m.fromNumber = pr.getLabelText();
                    }

                    media.sms = m;

                    break;
                }
                case 11: {
                    MessageMethods.MediaGif m = new MessageMethods.MediaGif();

                    // A null caption means the GIF was uploaded and subtitle is its file id. A
                    // caption marks an external animation: subtitle is then the external URL,
                    // caption the thumbnail URL and location the GIF URL.
                    if (cs.getCaption() == null) {
                        m.fileId = cs.getSubtitle();
                    } else {
                        m.externalUrl = cs.getSubtitle();
                        m.externalThumbUrl = cs.getCaption();
                        m.externalGifUrl = cs.getLocation();
                    }

                    m.mimeType = cs.getSummary();
                    m.h = cs.getScore();
                    m.w = cs.getVolume();
                    m.size = cs.getCapacity();
                    m.duration = cs.getPosition();
                    // isOnline holds whether the GIF has audio.
                    m.hasAudio = cs.isOnline();

                    media.gif = m;

                    break;
                }
                case 100: {
                    // Types 100 to 111 are channel-change service messages; 100, 103, 104 and 110
                    // go out with an empty ChannelUpdate, the others carry the one value kept in
                    // the session.
                    MessageMethods.ChannelUpdate m = new MessageMethods.ChannelUpdate();

                    media.channel = m;

                    break;
                }
                case 101: {
                    MessageMethods.ChannelUpdate m = new MessageMethods.ChannelUpdate();

                    // 101, 102 and 111 all send displayName as the description.
                    m.description = cs.getDisplayName();

                    media.channel = m;

                    break;
                }
                case 102: {
                    MessageMethods.ChannelUpdate m = new MessageMethods.ChannelUpdate();

                    m.description = cs.getDisplayName();

                    media.channel = m;

                    break;
                }
                case 103: {
                    MessageMethods.ChannelUpdate m = new MessageMethods.ChannelUpdate();

                    media.channel = m;

                    break;
                }
                case 104: {
                    MessageMethods.ChannelUpdate m = new MessageMethods.ChannelUpdate();

                    media.channel = m;

                    break;
                }
                case 105: {
                    MessageMethods.ChannelUpdate m = new MessageMethods.ChannelUpdate();

                    // 105 carries the title from displayName.
                    m.title = cs.getDisplayName();

                    media.channel = m;

                    break;
                }
                case 106: {
                    MessageMethods.ChannelUpdate m = new MessageMethods.ChannelUpdate();

                    // 106 carries the icon file id from subtitle.
                    m.icon = cs.getSubtitle();

                    media.channel = m;

                    break;
                }
                case 107: {
                    MessageMethods.ChannelUpdate m = new MessageMethods.ChannelUpdate();

                    // 107 carries the pinned message id, kept in title.
                    m.pinnedId = cs.getTitle();

                    media.channel = m;

                    break;
                }


                case 108: {
                    MessageMethods.ChannelUpdate m = new MessageMethods.ChannelUpdate();

                    // 108 and 109 turn the profiles linked to the session into account id lists,
                    // for blacklisting and whitelisting respectively; no linked profiles give an
                    // empty array.
                    List<String> accounts = new ArrayList<>();
                    for (AccountProfile ap : cs.getMessages()) {
                        accounts.add(ap.getAccountId());
                    }

                    String[] arr = new String[accounts.size()];
                    m.recipientsBlacklisted = accounts.toArray(arr);

                    media.channel = m;

                    break;
                }
                case 109: {
                    MessageMethods.ChannelUpdate m = new MessageMethods.ChannelUpdate();

                    List<String> accounts = new ArrayList<>();
                    for (AccountProfile ap : cs.getMessages()) {
                        accounts.add(ap.getAccountId());
                    }

                    String[] arr = new String[accounts.size()];
                    m.recipientsWhitelisted = accounts.toArray(arr);

                    media.channel = m;

                    break;
                }
                case 110: {
                    MessageMethods.ChannelUpdate m = new MessageMethods.ChannelUpdate();

                    media.channel = m;

                    break;
                }
                case 111: {
                    MessageMethods.ChannelUpdate m = new MessageMethods.ChannelUpdate();

                    m.description = cs.getDisplayName();

                    media.channel = m;

                    break;
                }
            }
        }

        return media;
    }

    /**
     * Executor worker that turns a fetched read or delivered marker into channel times. isPinned
     * selects the own account's pair of fields (seen and sent) or the other side's pair (read and
     * last message); a == 3 picks the first field of the pair, any other value the second.
     * updateMessageStatuses then moves the matching messages to status a. Example: isPinned false
     * and a = 3 set lastReadTime and mark own messages up to that time as read.
     */
    private void updateChannelMessageTime(MessageMethods.Request.GetMessage.Result response, String channelId, boolean isPinned, int a) {
        // The caller guarantees at least one message with a non-null createdAt; the double is
        // truncated to a long.
        long timestamp = (long) response.messages[0].createdAt.doubleValue();

        final Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        Channel channel = realm.where(Channel.class).equalTo("channelId", channelId).findFirst();
        if (channel != null) {

            if (isPinned) {
                if (a == 3) {
                    channel.setLastSeenTime(timestamp);
                } else {
                    channel.setLastSentTime(timestamp);
                }
            } else {
                if (a == 3) {
                    channel.setLastReadTime(timestamp);
                } else {
                    channel.setLastMessageTime(timestamp);
                }
            }

            updateMessageStatuses(channel, timestamp, a, isPinned);
        }

        realm.commitTransaction();
        realm.close();
    }

    /**
     * Sends every queued request of one channel as a single BundleMessage; the same list goes to
     * the reply handler so a failed bundle can mark each of its local ids.
     */
    private void sendMessageBundle(String channelId, ArrayList requests) {
        MessageMethods.Request.BundleMessage request = new MessageMethods.Request.BundleMessage(channelId, (MessageMethods.Request.SendMessage[]) requests.toArray(new MessageMethods.Request.SendMessage[requests.size()]));

        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestBundleMessage, request, (result) -> onBundleResponse(requests, result));
    }

    /**
     * Executor worker for a finished download. The flag picks the target: true stores the file as
     * the preview in the session's description, false stores it as the full file in imageUrl
     * together with its length. When the file is absent, only a full-file download records its
     * status; a missing preview leaves the message as it was.
     */
    private void updateFileDownloadStatus(String messageId, File file, int status, boolean description) {
        final Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        ChatMessage message = realm.where(ChatMessage.class).equalTo("id", messageId).findFirst();
        if (message != null) {
            // Get or create call session entity
            CallSession session = message.getMedia();
            if (session == null) {
                // A message without a session gets one keyed by its own id so the path has a
                // place.
                session = realm.copyToRealm(new CallSession(messageId));
                message.setMedia(session);
            }

            if (file == null || !file.exists()) {
                // Set status
                if (!description) {
                    message.setSyncState(status);
                }
            } else {
                // Set status
                message.setSyncState(status);

                // Set file url
                if (description) {
                    session.updateDescription(file.getAbsolutePath());
                } else {
                    session.updateImageUrl(file.getAbsolutePath());
                    session.updateCapacity((int) file.length());
                }
            }
        }

        realm.commitTransaction();
        realm.close();

        // Continue with pending downloads
        if (status != 2) {
            // Any status other than 2 starts another downloadPendingMedia pass, so attachments
            // still waiting get queued; status 2 ends the chain here.
            downloadPendingMedia();
        }

        Log.d(TAG, "fileDownloadedStatus: " + status);
    }

    /**
     * Executor worker for a finished upload: stores the status, puts the URL into subtitle, the
     * field buildMessageMedia sends as fileId, and resets the upload state to -1. A null URL
     * updates only the states.
     */
    private void updateFileUploadStatus(String messageId, int status, String url) {
        final Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        ChatMessage message = realm.where(ChatMessage.class).equalTo("id", messageId).findFirst();

        if (message != null) {
            // Set status
            message.setSyncState(status);

            // Set file url
            if (url != null) {
                // Get or create call session entity
                CallSession session = message.getMedia();
                if (session == null) {
                    session = realm.copyToRealm(new CallSession(messageId));
                    message.setMedia(session);
                }

                session.updateSubtitle(url);
            }

            message.setUploadState(-1);
        }

        realm.commitTransaction();
        realm.close();

        Log.d(TAG, "fileUploadedStatus");

        // Posted to the main thread, where flushPendingQueue checks the connection and queues a
        // send pass for the uploaded message.
        AppController.postToMain(ChatManager.this::flushPendingQueue);
    }

    /**
     * Socket reply for a read or delivered marker requested by loadMessageAndUpdate. Errors and
     * empty replies are dropped, and the createdAt check gives updateChannelMessageTime the first
     * message and its time without further checks there.
     */
    private void handleGetMessageResult(String channelId, boolean isPinned, int a, WSObjects.WSObject result) {
        if (result instanceof MessageMethods.Request.GetMessage.Result) {
            MessageMethods.Request.GetMessage.Result response = (MessageMethods.Request.GetMessage.Result) result;

            if (response.messages.length > 0 && response.messages[0].createdAt != null) {
                executor.post(() -> updateChannelMessageTime(response, channelId, isPinned, a));
            }
        }
    }

    /**
     * s is the local id of the message that receives the preview.
     */
    private void handleLinkPreview(String s, WSObjects.WSObject result) {
        if (result instanceof SystemMethods.Request.LinkPreview.Result) {
            saveLinkPreview((SystemMethods.Request.LinkPreview.Result) result, s);
        }
    }

    /**
     * channelId is the server id and a the local id. A successful leave deletes locally on the
     * executor; an error with id -1 leaves everything as it is, and any other error still removes
     * the local chat on the main thread.
     */
    private void handleLeaveChannelResult(String channelId, String a, WSObjects.WSObject result) {
        // Check result or error
        if (result instanceof ChannelMethods.Request.LeaveChannel.Result) {
            executor.post(() -> deleteChannelLocally(channelId, a));
        } else {
            // Every reply that is not a LeaveChannel Result is handled as a WSError.
            WSObjects.WSError error = (WSObjects.WSError) result;
            if (error.id != -1) {
                AppController.postToMain(() -> notifyChannelError(a));
            }
        }
    }

    /**
     * Asks the server for a preview of the URL text s. channelId is passed as the request key, the
     * same string retryRequest looks up in WebSocketProtocol.requests before asking again, and a
     * is the local message id the result is saved on.
     */
    private void requestLinkPreview(String s, String channelId, String a) {
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestLinkPreview, new SystemMethods.Request.LinkPreview(s), channelId, (result) -> handleLinkPreview(a, result));
    }

    /**
     * Executor worker for messages fetched on request. b becomes saveMessage's addToList, so a
     * fetch made with notify false updates or creates rows without linking them into the channel
     * list, and updateAccountAndRoles is false so these service messages do not re-apply channel
     * changes. a has one slot, set when any message has a media type, which starts
     * downloadPendingMedia after commit.
     */
    private void saveFetchedMessages(MessageMethods.Request.GetMessage.Result response, boolean[] a, boolean b) {
        final Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        for (MessageMethods.PublicMessage m : response.messages) {

            // Only for top priority
            if (!a[0] && isMediaType(m.type)) {
                a[0] = true;
            }

            Channel channel = realm.where(Channel.class).equalTo("channelId", m.channelId).findFirst();

            // Unknown channel: a row with only the server id plus a GetChannel request, as in
            // saveReceivedMessages.
            if (channel == null) {
                // Add get channel request
                AppController.postToMain(() -> WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetChannel, new ChannelMethods.Request.GetChannel(m.channelId)));

                channel = realm.copyToRealm(new Channel());
                channel.setSynced(false);
                channel.setChannelId(m.channelId);
            }

            // When the fetched message is the channel's current pinned message, the pinned link is
            // cleared before the message is saved.
            if (channel.getPinnedMessage() != null && m.id.equals(channel.getPinnedMessage().getId())) {
                channel.setPinnedMessage(null);
            }


            saveMessage(realm, channel, m, b, false);
        }

        realm.commitTransaction();
        realm.close();

        // Check for pending media downloads
        if (a[0]) {
            downloadPendingMedia();
        }
    }

    /**
     * Executor worker behind onChannelLoaded.
     */
    private void saveChannels(ChannelMethods.Request.GetChannel.Result response) {
        final Realm realm = Realm.getDefaultInstance();
        try {

            realm.beginTransaction();

            // All channels in the response are written in one transaction. An exception anywhere
            // is logged and the transaction is discarded.
            for (ChannelMethods.PublicChannel ch : response.channels) {
                saveChannel(realm, ch);
            }

            realm.commitTransaction();
            realm.close();
        } catch (Exception e) {
            Log.e(TAG, "saveGetChannelResult: ", e);
            if (realm.isInTransaction()) realm.cancelTransaction();
            if (!realm.isClosed()) realm.close();
        }
    }

    /**
     * The server's clear time arrives as a double; truncating it gives clearChannel its cut-off,
     * and there a value of 0 or less clears the whole chat. a is the local chat id.
     */
    private void setChannelTimestampFromDouble(String a, double b) {
        clearChannel(a, (long) b);
    }

    /**
     * Send NEW_DM and NEW_MESSAGES to server
     */
    private void sendNewChatsAndMessages() {
        // Executor worker behind flushPendingQueue. The whole pass runs in one transaction that is
        // committed even after an exception, which is only logged, so status changes made before
        // the failure are kept.
        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        try {
            // First step: local chats without a server id (active DM or Saved rows, oldest first).
            // Each one not already waiting in WebSocketProtocol.requests gets a CreateChannel with
            // the own and partner account ids, keyed by its local id; onCreateChannelResult later
            // writes the server id into that row and flushes again, so its messages go out in a
            // later pass.
            RealmResults<Channel> channels = realm.where(Channel.class)
                    .isNull("channelId")
                    .equalTo("active", Boolean.TRUE)
                    .in("type", new String[]{"DM", "Saved"})
                    .sort("timeStamp", Sort.ASCENDING)
                    .findAll();
            Log.d(TAG, "execute: NEW_DMs " + channels.size());
            for (Channel channel : channels) {
                // A chat without a partner account id cannot be created and keeps waiting.
                if (!WebSocketProtocol.requests.containsKey(channel.getId()) && channel.getPartner() != null && channel.getPartner().getAccountId() != null) {
                    ChannelMethods.Request.CreateChannel request =
                            new ChannelMethods.Request.CreateChannel(channel.getType(), new String[]{getAccountId(), channel.getPartner().getAccountId()}, null, null);

                    WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestCreateChannel, request, channel.getId());
                }
            }

            // Second step: chats with a server id that hold own messages without a server id, of
            // type 11 or lower and status -1, the state resendMessage also puts a message back
            // into.
            RealmResults<Channel> messages = realm.where(Channel.class)
                    .beginGroup()
                    .isNotNull("channelId")
                    .isNull("messages.messageId")
                    .equalTo("active", Boolean.TRUE)
                    .equalTo("messages.author.accountId", getAccountId())
                    .lessThanOrEqualTo("messages.type", 11)
                    .equalTo("messages.status", -1)
                    .endGroup()
                    .sort("timeStamp", Sort.ASCENDING)
                    .findAll();
            for (Channel channel : messages) {
                ArrayList<MessageMethods.Request.SendMessage> list = new ArrayList<>();

                if (!channel.isActive()) {
                    channel.setActive(true);

                    ChannelMethods.Request.ChannelUpdate request = new ChannelMethods.Request.ChannelUpdate(channel.getChannelId());
                    request.isActive = true;
                    WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestChannelUpdate, request);
                }

                // Per chat, the waiting messages sorted by timeStamp, oldest first, so the bundle
                // keeps the order in which they were written.
                RealmResults<ChatMessage> messagesRealmList = channel.getMessages().where()
                        .isNull("messageId")
                        .equalTo("author.accountId", getAccountId())
                        .lessThanOrEqualTo("type", 11)
                        .beginGroup()
                        .equalTo("status", -1)
                        .isNotNull("channelId")
                        .endGroup()
                        .sort("timeStamp", Sort.ASCENDING)
                        .findAll();

                for (ChatMessage item : messagesRealmList) {
                    // An unmanaged copy carries the fields buildSendMessage and buildMessageMedia
                    // read, while status changes are written to the managed item.
                    ChatMessage message = new ChatMessage(item.getId());
                    message.setCreatedAt(item.getCreatedAt());
                    message.setAuthorId(item.getAuthorId());
                    message.setChannelId(item.getChannelId());
                    message.setText(item.getText());
                    message.setReplyMessageId(item.getReplyMessageId());
                    message.setType(item.getType());
                    message.setTimeStamp(item.getTimeStamp());
                    message.setSendStatus(item.getSendStatus());
                    message.getEntities().addAll(item.getEntities());

                    // Text needs no upload: send status 0 and straight into the bundle.
                    if (message.getType() == 1) {
                        item.setSendStatus(0);
                        list.add(buildSendMessage(message, null));
                    } else {
                        CallSession callSession = item.getCallSession();

                        // Media waits for a network; without one the message keeps status -1 and a
                        // later pass picks it up.
                        if (ViewUtils.isNetworkAvailable(AppController.getInstance())) {
                            if (callSession != null) {
                                // Kind 3: the session, its linked profiles and its SMS record are
                                // copied into unmanaged objects, turned into wire media and
                                // bundled like text.
                                if (item.getKind() == 3) {
                                    item.setSendStatus(0);

                                    CallSession newCallSession = new CallSession(callSession.getId());
                                    newCallSession.getMessages().addAll(callSession.getMessages());
                                    newCallSession.updateDisplayName(callSession.getDisplayName());
                                    newCallSession.updateAvatarUrl(callSession.getAvatarUrl());
                                    newCallSession.updateThumbnailUrl(callSession.getThumbnailUrl());
                                    newCallSession.updateStreamUrl(callSession.getStreamUrl());
                                    newCallSession.updatePosition(callSession.getPosition());
                                    newCallSession.updateSize(callSession.getSize());
                                    newCallSession.updateCapacity(callSession.getCapacity());
                                    newCallSession.updateScore(callSession.getScore());
                                    newCallSession.updateVolume(callSession.getVolume());
                                    newCallSession.updateOnline(callSession.isOnline());
                                    newCallSession.updateLevel(callSession.getLevel());
                                    newCallSession.updateRatio(callSession.getRatio());
                                    newCallSession.updateSubtitle(callSession.getSubtitle());
                                    newCallSession.updateCaption(callSession.getCaption());
                                    newCallSession.updateLocation(callSession.getLocation());
                                    newCallSession.updateSummary(callSession.getSummary());
                                    newCallSession.updateWaveform(callSession.getWaveform());

                                    message.setCallSession(newCallSession);

                                    ProfileRecord account = callSession.getAccount();
                                    if (account != null) {
                                        ProfileRecord profileRecord = new ProfileRecord();
                                        profileRecord.setSubtitleText(account.getSubtitleText());
                                        profileRecord.setDescriptionText(account.getDescriptionText());
                                        profileRecord.setLabelText(account.getLabelText());
                                        profileRecord.setValueText(account.getValueText());
                                        newCallSession.updateAccount(profileRecord);
                                    }

                                    final MessageMethods.MessageMedia media = buildMessageMedia(message);
                                    list.add(buildSendMessage(message, media));
                                } else if (item.getKind() != 2) {
                                    // The last argument is false only for video (3) and file (9)
                                    // messages; a photo (2) gives true.
                                    boolean isFileUpload = !(message.getType() == 3 || message.getType() == 9);

                                    item.setSyncState(1);
                                    FileTransferManager.getInstance().enqueueUpload(callSession.getImageUrl(), item.getId(), message.getType(), isFileUpload);
                                } else if (item.getKind() == 2) {
                                    // Kind 2: the message is put back to send status -1 and sync
                                    // state 0.
                                    item.setSendStatus(-1);
                                    item.setSyncState(0);
                                }
                            }
                        }
                    }
                }
                // The list and the server channel id are copied into finals, and the bundle is
                // sent from the main thread.
                if (list.size() > 0) {
                    final ArrayList<MessageMethods.Request.SendMessage> messageRequests = new ArrayList<>(list);
                    final String channelId = channel.getChannelId();
                    AppController.postToMain(() -> sendMessageBundle(channelId, messageRequests));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "sendNewChatsAndMessagesToServer: " + e.getMessage());
        }

        realm.commitTransaction();
        realm.close();
    }

    /**
     * Executor worker for one message fetched by sendRequestAndHandle. serviceMessage is true when
     * the channel has no last message or the fetched createdAt is not later than the channel's
     * last message time; only then, and only when not pending, is the message added to the list.
     * pending marks a pinned-message fetch. Example: lastMessageTime 1000 and createdAt 2000 give
     * serviceMessage false, so the row is saved outside the list and kept as the channel's pending
     * message for applyPendingMessage or addPendingMessage.
     */
    private void handleMessageFetched(String channelId, MessageMethods.Request.GetMessage.Result result, boolean pending) {
        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        Channel channel = realm.where(Channel.class).equalTo("channelId", channelId).findFirst();
        if (result.messages.length > 0 && channel != null) {
            MessageMethods.PublicMessage message = result.messages[0];
            boolean serviceMessage = channel.getLastMessage() == null || channel.getLastMessageTime() >= message.createdAt;
            ChatMessage chatMessage = saveMessage(realm, channel, message, !pending && serviceMessage, false);
            // A pending fetch always becomes the pinned message, whatever its time.
            if (pending) channel.setPinnedMessage(chatMessage);
            else if (!serviceMessage) channel.setPendingMessage(chatMessage);

            if (isMediaType(message.type)) downloadPendingMedia();
        }

        realm.commitTransaction();
        realm.close();
    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Fills the cache from AppController on first use; while no account is stored it stays null
     * and every call asks AppController again. Many methods return early on null.
     */
    public static String getAccountId() {
        if (currentAccountId == null) currentAccountId = AppController.getInstance().getAccount();
        return currentAccountId;
    }

    /**
     * Static bridge used by deleteChat's success callback to refresh the list and the badge.
     */
    public static void refreshChatListOf(ChatManager manager) {
        manager.refreshChatList();
    }

    /**
     * Reply to sendRequestAndHandle: a result moves to the executor, an error is dropped.
     */
    private void handleGetMessageResult(String channelId, boolean pending, WSObjects.WSObject response) {
        if (response instanceof MessageMethods.Request.GetMessage.Result) {
            MessageMethods.Request.GetMessage.Result result = (MessageMethods.Request.GetMessage.Result) response;
            executor.post(() -> handleMessageFetched(channelId, result, pending));
        }
    }

    /**
     * Static bridge to getProfile; realm must be in a write transaction because a missing profile
     * is created.
     */
    public static AccountProfile getChannelStateOf(ChatManager chatManager, Realm realm, String accountId) {
        return chatManager.getProfile(realm, accountId);
    }

    /**
     * Static bridge to saveChannel, used inside createNewChannel's transaction.
     */
    public static Channel saveChannelOf(ChatManager chatManager, Realm realm, ChannelMethods.PublicChannel value) {
        return chatManager.saveChannel(realm, value);
    }

    /**
     * Main-thread follow-up to a bundle: flushPendingQueue sends messages queued while the bundle
     * was out, then the list and the unread badge are refreshed.
     */
    private void refreshAfterBundleSent() {
        flushPendingQueue();
        refreshChatList();
    }

    /**
     * Static bridge to addDateSeparator; each send method calls it before adding its message, so a
     * separator for today exists before the new row.
     */
    public static void updateLastMessageOf(ChatManager chatManager, Realm realm, Channel channel) {
        chatManager.addDateSeparator(realm, channel);
    }

    /**
     * Static bridge to updateChannelPreview, called after a new message joins the channel list.
     */
    public static void attachMessageOf(ChatManager chatManager, Channel channel, ChatMessage message) {
        chatManager.updateChannelPreview(channel, message);
    }

    /**
     * Executor worker for a bundle reply: each response gets its server id and time through
     * applySendResult, and each error key, a local message id, gets send status 10, the value
     * markMessagesNotSent also writes. Any exception rolls back the whole transaction.
     */
    private void onBundleSent(MessageMethods.Request.BundleMessage.Result result) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            if (result.responses != null) {
                for (MessageMethods.Request.SendMessage.Result response : result.responses) {
                    applySendResult(realm, response);
                }
            }

            if (result.errors != null) {
                for (String key : result.errors.keySet()) {
                    WSObjects.WSError error = result.errors.get(key);

                    ChatMessage message = realm.where(ChatMessage.class)
                            .equalTo("id", key)
                            .findFirst();

                    if (message != null) message.setSendStatus(10);
                }
            }

            realm.commitTransaction();
            realm.close();

            AppController.postToMain(this::refreshAfterBundleSent);
        } catch (Exception e) {
            Log.e(TAG, "messageSent: " + e.getMessage());
            if (realm.isInTransaction()) realm.cancelTransaction();
            if (!realm.isClosed()) realm.close();
        }
    }

    /**
     * Runs 3000 after refreshWithThrottle deferred the notification pass; clearing the flag first
     * lets the next burst schedule a new deferred pass.
     */
    private void finishSync() {
        isSyncing = false;
        showNotifications();
    }

    /**
     * Replaces the cached id that getAccountId returns.
     */
    public static void setAccountId(String id) {
        currentAccountId = id;
    }

    /**
     * Static bridge to checkMentionRequest, used by sendTextMessage.
     */
    public static void saveMessageOf(ChatManager chatManager, ChatMessage sender) {
        chatManager.checkMentionRequest(sender);
    }

    /**
     * Executor worker behind editMessage: looks the message up by server id inside the chat with
     * this server id, replaces text and entities, sets flag 1 and re-runs the mention check, whose
     * preview request depends on the new entities. A missing chat or message leaves the database
     * unchanged.
     */
    private void applyMessageEdit(String channelId, String messageId, String text, ArrayList<LinkItem> ents) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Channel chat = realm.where(Channel.class).equalTo("channelId", channelId).findFirst();
        if (chat != null) {
            ChatMessage message = chat.getMessages().where().equalTo("messageId", messageId).findFirst();
            if (message != null) {
                message.setText(text);
                message.setFlag(1);
                // The old entity rows are deleted, not only unlinked, before the new ones are
                // copied in.
                message.getEntities().deleteAllFromRealm();
                message.getEntities().clear();
                for (LinkItem ent : ents) {
                    Log.e(TAG, "messageEdited: " + ent.getType());
                    message.getEntities().add(realm.copyToRealm(ent));
                }
                checkMentionRequest(message);
            }
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Main-thread follow-up to one sent message, the same steps as after a bundle.
     */
    private void refreshAfterMessageSent() {
        flushPendingQueue();
        refreshChatList();
    }

    /**
     * Executor worker for a marker fetched by requestMessage: offset is the status (2 or 3) and
     * newChat picks other-side or own messages in updateMessageStatuses, up to the fetched
     * message's createdAt. Apart from what updateMessageStatuses writes, no channel time is
     * changed.
     */
    private void applyFetchedOffset(MessageMethods.Request.GetMessage.Result result, String channelId, int offset, boolean newChat) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        double createdAt = result.messages[0].createdAt;
        Channel channel = realm.where(Channel.class).equalTo("channelId", channelId).findFirst();
        if (channel != null) {
            updateMessageStatuses(channel, (long) createdAt, offset, newChat);
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Executor worker for a single send reply; a failure rolls back and closes.
     */
    private void onMessageSent(MessageMethods.Request.SendMessage.Result result) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            applySendResult(realm, result);
            realm.commitTransaction();
            realm.close();

            AppController.postToMain(() -> refreshAfterMessageSent());
        } catch (Exception e) {
            Log.e(TAG, "messageSent: " + e.getMessage());
            if (realm.isInTransaction()) realm.cancelTransaction();
            if (!realm.isClosed()) realm.close();
        }
    }

    /**
     * Reply to requestMessage; errors and empty replies are dropped.
     */
    private void handleFetchedMessage(String channelId, int offset, boolean newChat, WSObjects.WSObject response) {
        if (response instanceof MessageMethods.Request.GetMessage.Result) {
            MessageMethods.Request.GetMessage.Result result = (MessageMethods.Request.GetMessage.Result) response;
            if (result.messages.length > 0) {
                executor.post(() -> applyFetchedOffset(result, channelId, offset, newChat));
            }
        }
    }

    /**
     * Executor worker for a created channel: channelId is the local id under which
     * sendNewChatsAndMessages sent the request.
     */
    private void onChannelCreated(String channelId, final ChannelMethods.Request.CreateChannel.Result result) {
        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();

        // The server id is written before saveChannel runs, so saveChannel's lookup by channelId
        // finds this row instead of creating a second chat.
        Channel channel = realm.where(Channel.class).equalTo("id", channelId).findFirst();
        if (channel != null) {
            channel.setChannelId(result.id);
        }

        saveChannel(realm, result);

        realm.commitTransaction();
        realm.close();
        Log.d(TAG, "newDMCreated: success");

        // flushPendingQueue posts another pass to the executor when connected, which now finds the
        // chat's messages because it has a server id.
        flushPendingQueue();
    }

    /**
     * Fetches one message in specific mode; the reply updates statuses through
     * handleFetchedMessage.
     */
    private void requestMessage(String channelId, String messageId, int offset, boolean newChat) {
        WebSocketClient.getInstance()
                .sendRequest(ProtocolMethods.requestGetMessage,
                        new MessageMethods.Request.GetMessage(channelId, messageId, 1, "specific"),
                        object -> handleFetchedMessage(channelId, offset, newChat, object));
    }

    /**
     * Reports the last seen message id to the server, then asks for the 50 messages before it.
     */
    private void sendLastSeenUpdate(String channelId, String lastSeen) {
        ChannelMethods.Request.ChannelUpdate request = new ChannelMethods.Request.ChannelUpdate(channelId);
        request.lastSeen = lastSeen;
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestChannelUpdate, request);
        loadMessagesBefore(channelId, lastSeen);
    }

    /**
     * Executor worker: marks every message from others up to timestamp that is not yet status 3 as
     * read, oldest first, so after the loop messageId and maxTimeStamp belong to the newest one.
     * channelId is the local id. Example: unread messages at 100, 200 and 300 with timestamp 250
     * mark the first two and leave messageId and maxTimeStamp at the one at 200.
     */
    private void updateMessageStatusSeen(String channelId, long timestamp) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        Channel channel = realm.where(Channel.class).equalTo("id", channelId).findFirst();
        if (channel != null) {
            RealmResults<ChatMessage> searchResult =
                    channel.getMessages()
                            .where()
                            .notEqualTo("author.accountId", getAccountId())
                            .beginGroup()
                            .notEqualTo("status", 3)
                            .endGroup()
                            .beginGroup()
                            .lessThanOrEqualTo("timeStamp", timestamp)
                            .endGroup()
                            .sort("timeStamp", Sort.ASCENDING)
                            .findAll();

            if (searchResult.size() > 0) {
                String messageId = null;
                long maxTimeStamp = 0;

                for (ChatMessage message : searchResult) {
                    message.setSendStatus(3);
                    messageId = message.getMessageId();
                    maxTimeStamp = message.getTimeStamp();
                }

                final String channelIdResult = channel.getChannelId();
                // Both ids are needed to report the seen state; a chat without a server id only
                // gets the statuses.
                if (messageId != null && channelIdResult != null) {
                    channel.setLastSeen(messageId);

                    // Online, the seen id goes to the server now; offline it is kept as
                    // pendingLastSeen.
                    if (WebSocketClient.connected) {
                        final String finalMessageId = messageId;
                        AppController.postToMain(() -> {
                            ChannelMethods.Request.ChannelUpdate request = new ChannelMethods.Request.ChannelUpdate(channelIdResult);
                            request.lastSeen = finalMessageId;
                            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestChannelUpdate, request);
                        });
                    } else {
                        channel.setPendingLastSeen(messageId);
                    }
                }

                // The two channel times only move forward.
                if (channel.getLastSeenTime() < maxTimeStamp) {
                    channel.setLastSeenTime(maxTimeStamp);
                }

                if (channel.getLastMessageTime() < maxTimeStamp) {
                    channel.setLastMessageTime(maxTimeStamp);
                }
            }
        }

        realm.commitTransaction();
        realm.close();
        Log.d(TAG, "updateMessageStatusSeen: OnSuccess");
        // The list refresh is posted even when nothing matched.
        AppController.postToMain(() -> refreshChatList());
    }

    /**
     * Main-thread callback that sends the seen update back to the executor; channelId is the local
     * id.
     */
    private void onFirstMessageFound(String channelId, long createdAt) {
        updateMessageStatusSeenAsync(channelId, createdAt);
    }

    /**
     * True only for an entity with exactly this start and end; overlapping ranges do not count.
     * Example: an entity at 3 to 8 does not match 3 to 7.
     */
    public static boolean hasEntityAt(int targetStart, int targetEnd, List<MessageMethods.MessageEntity> list) {
        for (MessageMethods.MessageEntity entity : list) {
            if (entity.start == targetStart && entity.end == targetEnd) {
                return true;
            }
        }
        return false;
    }

    /**
     * Executor worker behind onChatUpdated, with the local id. A chat with a pending message, the
     * newer one handleMessageFetched kept out of the list, replaces its stored history with that
     * one message, takes its time as last seen and last message time, and reports it as seen.
     * Without one, the newest message from others that is not a date separator is marked as seen
     * through updateMessageStatusSeen.
     */
    private void applyPendingMessage(String channelId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        Channel channel = realm.where(Channel.class).equalTo("id", channelId).findFirst();
        if (channel != null) {
            if (channel.getPendingMessage() != null) {
                ChatMessage message = channel.getPendingMessage();
                String lastMessageId = message.getMessageId();
                String channelIdResult = channel.getChannelId();

                if (WebSocketClient.connected) {
                    // Online, sendLastSeenUpdate reports it and loads the 50 messages before it;
                    // offline, the id waits in pendingLastSeen.
                    AppController.postToMain(() -> sendLastSeenUpdate(channelIdResult, lastMessageId));
                } else {
                    channel.setPendingLastSeen(lastMessageId);
                }

                channel.getMessages().deleteAllFromRealm();
                channel.getMessages().add(message);
                channel.setPendingMessage(null);
                channel.setLastSeenTime(message.getTimeStamp());
                channel.setLastMessageTime(message.getTimeStamp());

                AppController.postToMain(() -> refreshChatList());
            } else {
                ChatMessage message = channel.getMessages()
                        .where()
                        .notEqualTo("author.accountId", getAccountId())
                        .sort("timeStamp", Sort.DESCENDING)
                        .notEqualTo("type", 1000)
                        .findFirst();
                if (message != null) {
                    long timeStamp = message.getTimeStamp();
                    // Posted to the main thread and from there back to the executor, so the seen
                    // update runs as its own task after this transaction.
                    AppController.postToMain(() -> onFirstMessageFound(channelId, timeStamp));
                }
            }
        }

        realm.commitTransaction();
        realm.close();
    }

    /**
     * Converts stored entities into wire entities in list order; an empty list gives an empty
     * array, which buildSendMessage avoids by sending null.
     */
    public static MessageMethods.MessageEntity[] toMessageEntities(List<LinkItem> items) {
        MessageMethods.MessageEntity[] result = new MessageMethods.MessageEntity[items.size()];
        for (int i = 0; i < items.size(); i++) {
            LinkItem item = items.get(i);
            result[i] = new MessageMethods.MessageEntity(item.getType(), item.getValue(), item.getStart(), item.getEnd());
        }
        return result;
    }

    /**
     * LinkItem takes value before type, the reverse of MessageEntity's order.
     */
    public static LinkItem fromMessageEntity(MessageMethods.MessageEntity item) {
        return new LinkItem(item.value, item.type, item.start, item.end);
    }

    public static MessageMethods.MessageEntity toMessageEntity(LinkItem item) {
        return new MessageMethods.MessageEntity(item.getType(), item.getValue(), item.getStart(), item.getEnd());
    }

    /**
     * Executor worker behind saveChannels(array); all channels share one transaction, and the chat
     * list is refreshed on the main thread afterwards.
     */
    private void saveChannels2(ChannelMethods.PublicChannel[] channels) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (ChannelMethods.PublicChannel channelItem : channels) {
            saveChannel(realm, channelItem);
        }
        realm.commitTransaction();
        realm.close();

        AppController.postToMain(() -> refreshChatList());
    }


    /**
     * Deletes or blanks one message by its local id in an async transaction on the realm field.
     * toAll deletes the row; otherwise the message becomes a deleted placeholder (type 1003,
     * status 3, flag 2) that stays in the list. Then the chat whose list still holds that id gets
     * its unread count raised by one.
     */
    public void deleteMessageLocal(String messageId, boolean toAll) {
        if (messageId == null) return;
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ChatMessage message = realm.where(ChatMessage.class).equalTo("id", messageId).findFirst();
                if (message != null) {
                    if (toAll) {
                        message.deleteFromRealm();
                    } else {
                        message.setType(1003);
                        message.setSendStatus(3);
                        message.setFlag(2);
                    }
                }
                Channel chat = realm.where(Channel.class).equalTo("messages.id", messageId).findFirst();
                if (chat != null) {
                    chat.setUnreadCount(chat.getUnreadCount() + 1L);
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(ChatManager.getLogTag(), "deleteMessageLocal: onSucces");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(ChatManager.getLogTag(), "deleteMessageLocal: onError : ", error);
            }
        });
    }

    /**
     * Moves the edit onto the executor; entities replace the message's current ones.
     */
    public void editMessage(String channelId, String msgId, String text, ArrayList<LinkItem> entities) {
        executor.post(() -> applyMessageEdit(channelId, msgId, text, entities));
    }

    /**
     * Frees the local copies of a photo or video by local id: a preview path whose file is gone is
     * cleared, and the full file is deleted from disk and its path cleared. Other types and
     * messages without a session are left alone.
     */
    public void deletePhotoOrVideo(String messageId) {
        if (messageId == null || TextUtils.isEmpty(messageId)) {
            return;
        }
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ChatMessage message = realm.where(ChatMessage.class).equalTo("id", messageId).findFirst();
                if (message != null && (message.getType() == 2 || message.getType() == 3) && message.getCallSession() != null) {
                    if (message.getCallSession().getDescription() != null && !new File(message.getCallSession().getDescription()).exists()) {
                        message.getCallSession().updateDescription(null);
                    }
                    if (message.getCallSession().getImageUrl() != null) {
                        if (new File(message.getCallSession().getImageUrl()).exists())
                            new File(message.getCallSession().getImageUrl()).delete();
                        message.getCallSession().updateImageUrl(null);
                    }
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(ChatManager.getLogTag(), "deletePhotoOrVideo: onSucces");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(ChatManager.getLogTag(), "deletePhotoOrVideo: onError : ", error);
            }
        });
    }


    /**
     * Sets send status 10 on each local id in one executor transaction; unknown ids are skipped
     * and any failure rolls back all of them.
     */
    public void markMessagesNotSent(String[] ids, int reason) {
        executor.post(() -> {
            Realm realm = Realm.getDefaultInstance();
            try {
                realm.beginTransaction();
                for (String messageId : ids) {
                    ChatMessage message = realm.where(ChatMessage.class)
                            .equalTo("id", messageId)
                            .findFirst();

                    if (message != null) {
                        message.setSendStatus(10);
                    }
                }
                realm.commitTransaction();
                realm.close();
            } catch (Exception e) {
                Log.e(TAG, "messageNotSent: " + e.getMessage());
                if (realm.isInTransaction()) realm.cancelTransaction();
                if (!realm.isClosed()) realm.close();
            }
        });
    }

    /**
     * Clears, for the record with this packageId, the flag that downloadStickerPack sets through
     * enableNotifications.
     */
    public void clearStickerPackDownload(String packageId) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserProfile profile = realm.where(UserProfile.class).equalTo("packageId", packageId).findFirst();
                if (profile != null) {
                    profile.enableNotifications(false);
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(ChatManager.getLogTag(), "onSuccess: downloadStickerPack ");

            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.d(ChatManager.getLogTag(), "onError: downloadStickerPack");
            }
        });
    }

    /**
     * Puts a message back to status -1, the state sendNewChatsAndMessages queries, and flushes the
     * queue once the write has committed.
     */
    public void resendMessage(final String id) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ChatMessage message = realm.where(ChatMessage.class).equalTo("id", id).findFirst();
                if (message != null) {
                    message.setStatus(-1);
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(ChatManager.getLogTag(), "messageSendAgain:Success");
                AppController.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        ChatManager.this.flushPendingQueue();
                    }
                });
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(ChatManager.getLogTag(), "messageNotSended: OnError", error);
            }
        });
    }

    /**
     * Cancels the notification of each notified chat that has no unread message left, meaning no
     * status-2 message from others that is not deleted (1003). Keys in notificationIds are local
     * chat ids. Errors are printed and the instance is closed either way.
     */
    public final void cancelEmptyNotifications() {
        Realm realm = Realm.getDefaultInstance();
        try {
            Set<String> keys = AppNotificationManager.getInstance().notificationIds.keySet();
            for (String key : keys) {
                Channel chat = realm.where(Channel.class).equalTo("id", key).findFirst();
                if (chat != null) {
                    if (chat.getMessages().where().equalTo("status", 2)
                            .notEqualTo("author.accountId", ChatManager.getAccountId())
                            .notEqualTo("type", 1003).findAll().size() == 0) {
                        AppNotificationManager.getInstance()
                                .cancelChatNotification(key);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        realm.close();
    }

    /**
     * Moves a single send reply onto the executor.
     */
    public void onSendMessageResult(final MessageMethods.Request.SendMessage.Result result) {
        executor.post(() -> ChatManager.this.onMessageSent(result));
    }

    /**
     * Turns on the record's flag through enableNotifications and puts it last: its order becomes
     * the highest order among records with isDownloaded set, plus one, or 1 when there are none.
     * Example: orders 1, 2 and 5 give the new one 6.
     */
    public void downloadStickerPack(final String packageId) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                long orderCounter = 0L;
                if (realm.where(UserProfile.class).equalTo("isDownloaded", Boolean.TRUE).findAll().size() > 0) {
                    orderCounter = realm.where(UserProfile.class).equalTo("isDownloaded", Boolean.TRUE).max("order").intValue();
                }
                UserProfile profile = realm.where(UserProfile.class).equalTo("packageId", packageId).findFirst();
                if (profile != null) {
                    profile.enableNotifications(true);
                    profile.changeLevel((int) (orderCounter + 1));
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(ChatManager.getLogTag(), "onSuccess: downloadStickerPack ");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(ChatManager.getLogTag(), "onError: downloadStickerPack " + error);
            }
        });
    }

    /**
     * id is the local chat id the CreateChannel request was keyed by; a null id or result is
     * ignored.
     */
    public void onCreateChannelResult(final String id, final ChannelMethods.Request.CreateChannel.Result result) {
        if (result == null || id == null) {
            return; }
        executor.post(() -> ChatManager.this.onChannelCreated(id, result));
    }

    /**
     * Moves a download result onto the executor; isVideo becomes the preview flag of
     * updateFileDownloadStatus.
     */
    public void onFileReady(final String messageId, final int resultCode, final File file, final boolean isVideo) {
        if (messageId == null) {
            return; }
        executor.post(() -> updateFileDownloadStatus(messageId, file, resultCode, isVideo));
    }

    /**
     * Rebuilds chat notifications from unread messages newer than the last notified time: one
     * notification per chat and, from Lollipop on, a group summary. Only lastSyncTime is set on
     * the calling thread; the rest runs on the executor. The chat AppNotificationManager reports
     * as open is left out of the query.
     */
    public final void showNotifications() {
        lastSyncTime = System.currentTimeMillis();
        String channelId = AppNotificationManager.getInstance().getCurrentChatId();
        if (channelId == null) {
            channelId = "not"; }
        final String chatId = channelId;
        executor.post(() -> {
            Realm realm = Realm.getDefaultInstance();
            long lastTimeSent = AppController.getInstance().getLongPref("pref_notification_last", 0L);
            // Chats that are active and hold unread (status 2), not deleted messages from others
            // newer than the last notified time, newest chat first.
            RealmResults<Channel> chats = realm.where(Channel.class).equalTo("active", true).equalTo("messages.status", 2).notEqualTo("messages.author.accountId", getAccountId()).notEqualTo("messages.type", 1003).greaterThan("messages.timeStamp", lastTimeSent).notEqualTo("id", chatId).sort("timeStamp", Sort.DESCENDING).findAll();
            if (chats.size() > 0) {
                // Notification 0 is cancelled before the per-chat notifications are posted.
                AppNotificationManager.getInstance().cancelNotification(0, true);
                // newest message time seen so far, starting at the last notified one
                long newestTime = lastTimeSent;
                int totalSize = 0;
                for (Channel chat : chats) {
                    String title = null;
                    String avatarFile = null;
                    String chatType = chat.getType();
                    // Groups and broadcasts use their title, or a generic name, and their avatar;
                    // a DM uses the partner's display name and contact id.
                    if (!chatType.equals("DM")) {
                        title = chat.getTitle();
                        if (TextUtils.isEmpty(title)) {
                            if (chatType.equals("Broadcast")) {
                                title = AppController.getStringRes(R.string.channel);
                            } else {
                                title = AppController.getStringRes(R.string.group);
                            }
                        }
                        avatarFile = chat.getAvatar();
                        if (avatarFile == null) {
                            avatarFile = chat.getDefaultAvatar();
                        }
                    } else {
                        AccountProfile account = chat.getPeer();
                        if (account != null) {
                            title = account.getDisplayNameOrDefault(false);
                            avatarFile = account.getFirstContactId();
                        }
                        if (TextUtils.isEmpty(title)) {
                            title = AppController.getStringRes(R.string.user);
                        }
                    }

                    // mode 0 notifies on every message, any other mode only on mentions
                    RealmResults<ChatMessage> messages;
                    // In both modes date separators (1000) and type 1004 are left out, and only
                    // messages newer than the last notified time count.
                    if (chat.getNotifyMode() == 0) {
                        messages = chat.getLinkedMessages().where().equalTo("status", 2)
                                .notEqualTo("author.accountId", getAccountId())
                                .not()
                                .in("type", new Integer[]{1000, 1004})
                                .greaterThan("timeStamp", lastTimeSent)
                                .sort("timeStamp", Sort.DESCENDING)
                                .findAll();
                    } else {
                        messages = chat.getLinkedMessages().where()
                                .equalTo("status", 2)
                                .equalTo("mentions.value", getAccountId())
                                .notEqualTo("author.accountId", getAccountId())
                                .not()
                                .in("type", new Integer[]{1000, 1004})
                                .greaterThan("timeStamp", lastTimeSent)
                                .sort("timeStamp", Sort.DESCENDING)
                                .findAll();
                    }

                    Person person = new Person.Builder().setName(title).build();
                    NotificationCompat.MessagingStyle style =
                            new NotificationCompat.MessagingStyle(person);
                    int size = messages.size();
                    if (size == 0) {
                        // A chat whose mode filters out every message gets no notification here,
                        // but it still counts in chats.size() for the summary text.
                        continue; }
                    StringBuilder text = new StringBuilder();
                    // Preview rule: outside the app the group and broadcast prefs replace the
                    // general one for those chat types; inside the app the in-app pref decides
                    // alone.
                    boolean showPreview = AppController.getInstance()
                            .getBooleanPref("pref_chat_preview", true);
                    if (AppController.inBackground) {
                        if (chatType.equals("Group")) {
                            showPreview = AppController.getInstance()
                                    .getBooleanPref("pref_group_chat_preview", true);
                        } else if (chatType.equals("Broadcast")) {
                            showPreview = AppController.getInstance()
                                    .getBooleanPref("pref_chan_chat_preview", true);
                        }
                    } else {
                        showPreview = AppController.getInstance()
                                .getBooleanPref("pref_in_app_preview", true);
                    }

                    // lastTime ends as the newest shown message's time, the first in this
                    // descending list.
                    long lastTime = 0;
                    if (showPreview) {
                        int i = 0;
                        for (ChatMessage chatMessage : messages) {
                            i += 1;
                            if (lastTime == 0)
                                lastTime = chatMessage.getTimeStamp();
                            // newestTime tracks the newest message over all chats and is handed to
                            // the summary.
                            if (chatMessage.getTimeStamp() > newestTime) {
                                newestTime = chatMessage.getTimeStamp();
                            }
                            String actionTitle = ViewUtils.getMessageActionText(AppController.getInstance(), chatMessage, chatType);
                            String actionName = AppController.getInstance().getString(R.string.user);
                            AccountProfile accountProfile = chatMessage.getAuthor();
                            if (accountProfile != null) {
                                actionName = accountProfile.getDisplayNameOrDefault(false);
                            }
                            // In groups and broadcasts the line reads "author: text" and the
                            // person shown is the chat name.
                            if (!chatType.equals("DM")) {
                                String channelName;
                                if (chat.getTitle() != null) {
                                    channelName = chat.getTitle();
                                } else {
                                    if (chatType.equals("Broadcast")) {
                                        channelName = AppController.getInstance()
                                                .getString(R.string.channel);
                                    } else {
                                        channelName = AppController.getInstance()
                                                .getString(R.string.group);
                                    }
                                }
                                actionTitle = String.format("%s: %s",
                                        actionName, actionTitle);
                                actionName = channelName;
                            }
                            if (text.length() > 0) {
                                text.append("\n\n");
                            }
                            text.append(actionTitle);

                            person = new Person.Builder().setName(actionName).build();
                            style.addMessage(actionTitle,
                                    chatMessage.getTimeStamp(),
                                    person);

                            // At most the five newest messages per chat are shown.
                            if (i == 5) {
                                break;
                            }
                        }
                    } else {
                        // Without preview only a generic line is shown, attributed to the newest
                        // message's author or, outside DMs, to the chat name.
                        lastTime = messages.first().getTimeStamp();
                        text.append(AppController.getInstance()
                                .getString(R.string.new_message));

                        ChatMessage chatMessage = messages.get(0);
                        String channelName = AppController.getInstance().getString(R.string.user);
                        AccountProfile accountProfile = chatMessage.getAuthor();
                        if (accountProfile != null) {
                            channelName = accountProfile.getDisplayNameOrDefault(false);
                        }
                        if (!chatType.equals("DM")) {
                            if (chat.getTitle() != null) {
                                channelName = chat.getTitle();
                            } else {
                                Application application;
                                int resId;
                                if (chatType.equals("Broadcast")) {
                                    application = AppController.getInstance();
                                    resId = R.string.channel;
                                } else {
                                    application = AppController.getInstance();
                                    resId = R.string.group;
                                }
                                channelName = application.getString(resId);
                            }
                        }
                        person = new Person.Builder().setName(channelName).build();

                        style.addMessage(AppController.getInstance()
                                .getString(R.string.new_message), chatMessage.getTimeStamp(), person);
                    }

                    // The conversation title is the chat title followed by the plural message
                    // count in brackets, for example the title and the plural text for 3 when
                    // three messages qualify.
                    style.setConversationTitle(String.format("%1$s (%2$s)",
                            title, AppController.getInstance().getResources().getQuantityString(
                                    R.plurals.notification_messages,
                                    size, size)));

                    Bitmap avatar = ImageUtils.getContactAvatar(
                            avatarFile, title);

                    AppNotificationManager.getInstance().notifyAppSingle(chat.getNotificationId(),
                            lastTime, chatType, size, title, text.toString(), style, chat.getNotifyOptions(), avatar);

                    // totalSize sums the messages of the chats that got a notification.
                    totalSize += size;
                }

                // summary notification built from the newest chat
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The summary is built from the newest chat; the list is not empty here, so
                    // first() returns a row.
                    Channel chat = chats.first();
                    if (chat == null) {
                        realm.close();
                        return; }
                    String title = null;
                    String avatarFile = null;
                    String chatType = chat.getType();
                    if (!chatType.equals("DM")) {
                        title = chat.getTitle();
                        if (TextUtils.isEmpty(title)) {
                            if (chatType.equals("Broadcast")) {
                                title = AppController.getInstance().getString(R.string.channel);
                            } else {
                                title = AppController.getInstance().getString(R.string.group);
                            }
                        }
                        avatarFile = chat.getAvatar();
                        if (avatarFile == null) {
                            avatarFile = chat.getDefaultAvatar();
                        }
                    } else {
                        AccountProfile account = chat.getPeer();
                        if (account != null) {
                            title = account.getDisplayNameOrDefault(false);
                            avatarFile = account.getFirstContactId();
                        }
                    }

                    NotificationCompat.Style style = null;
                    RealmResults<ChatMessage> messageList;
                    String longText = null;
                    if (chat.getNotifyMode() == 0) {
                        messageList = chat.getLinkedMessages().where().equalTo("status", 2)
                                .notEqualTo("author.accountId", getAccountId())
                                .greaterThan("timeStamp", lastTimeSent)
                                .not()
                                .in("type", new Integer[]{1000, 1004})
                                .sort("timeStamp", Sort.DESCENDING)
                                .findAll();
                    } else {
                        messageList = chat.getLinkedMessages().where()
                                .equalTo("status", 2)
                                .equalTo("mentions.value", getAccountId())
                                .notEqualTo("author.accountId", getAccountId())
                                .greaterThan("timeStamp", lastTimeSent)
                                .not()
                                .in("type", new Integer[]{1000, 1004})
                                .sort("timeStamp", Sort.DESCENDING)
                                .findAll();
                    }
                    // When the newest chat has no qualifying message, the summary is skipped and
                    // the instance closed.
                    if (messageList.size() == 0) {
                        realm.close();
                        return; }
                    boolean showPreview = AppController.getInstance().getBooleanPref("pref_chat_preview", true);
                    if (AppController.inBackground) {
                        if (chatType.equals("Group")) {
                            showPreview = AppController.getInstance().getBooleanPref("pref_group_chat_preview", true);
                        } else if (chatType.equals("Broadcast")) {
                            showPreview = AppController.getInstance().getBooleanPref("pref_chan_chat_preview", true);
                        }
                    } else {
                        showPreview = AppController.getInstance().getBooleanPref("pref_in_app_preview", true);
                    }
                    if (showPreview) {
                        // One message gives big text with that line; several give an inbox with up
                        // to 10 lines and a summary of the total messages over all matched chats.
                        if (messageList.size() == 1) {
                            ChatMessage chatMessage = messageList.get(0);
                            if (chatMessage.getTimeStamp() > newestTime) {
                                newestTime = chatMessage.getTimeStamp();
                            }
                            longText = ViewUtils.getMessageActionText(AppController.getInstance(), chatMessage, chatType);
                            if (!chatType.equals("DM")) {
                                AccountProfile accountProfile = chatMessage.getAuthor();
                                if (accountProfile != null) {
                                    longText = String.format("%s: %s",
                                            accountProfile.getDisplayNameOrDefault(false), longText);
                                }
                            }

                            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                            bigTextStyle.bigText(longText);
                            style = bigTextStyle;
                        } else {
                            NotificationCompat.InboxStyle boxStyle = new NotificationCompat.InboxStyle();
                            longText = String.format(AppController.getStringRes(
                                    R.string.notification_messages_text),
                                    AppController.getInstance().getResources().getQuantityString(
                                            R.plurals.notification_messages, totalSize, totalSize),
                                    AppController.getInstance().getResources().getQuantityString(
                                            R.plurals.notification_from_chats, chats.size(), chats.size()));

                            // Example: 14 messages give 10 lines, 4 give 4.
                            int chatCount = Math.min(10, Math.max(messageList.size(), 1));
                            for (int i = 0; i < chatCount; ++i) {
                                ChatMessage chatMessage = messageList.get(i);
                                if (chatMessage.getTimeStamp() > newestTime) {
                                    newestTime = chatMessage.getTimeStamp();
                                }

                                String actionTitle = ViewUtils.getMessageActionText(AppController.getInstance(), chatMessage, chatType);
                                if (!chatType.equals("DM")) {
                                    AccountProfile accountProfile = chatMessage.getAuthor();
                                    if (accountProfile != null) {
                                        actionTitle = String.format("%s: %s",
                                                accountProfile.getDisplayNameOrDefault(false), actionTitle);
                                    }
                                }

                                boxStyle.addLine(actionTitle);
                            }

                            boxStyle.setSummaryText(longText);
                            boxStyle.setBigContentTitle(title);

                            style = boxStyle;
                        }
                    } else {
                        longText = AppController.getInstance().getString(R.string.new_message);

                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                        bigTextStyle.bigText(longText);
                        style = bigTextStyle;
                    }

                    Bitmap avatar = ImageUtils.getContactAvatar(
                            avatarFile, title);

                    // newestTime, the newest message time seen in the pass, goes with the group
                    // notification.
                    AppNotificationManager.getInstance().notifyAppGroup(chat.getNotificationId(),
                            chatType, totalSize, title, longText, style, newestTime, avatar);
                }
            }
            realm.close();
        });
    }

    /**
     * Moves an upload result onto the executor; fullPath is what updateFileUploadStatus stores as
     * the URL.
     */
    public void postUpdate(final String messageId, final String fullPath, final int resultCode) {
        executor.post(() -> updateFileUploadStatus(messageId, resultCode, fullPath));
    }

    /**
     * Moves applyPendingMessage onto the executor for the local chat id.
     */
    public void onChatUpdated(final String chatId) {
        executor.post(() -> ChatManager.this.applyPendingMessage(chatId));
    }

    /**
     * Re-sends a stored message into another chat by calling the matching send method on the main
     * thread; the async transaction only reads. sourceId goes where each send method takes its
     * caption, or the reply id for text. Photos, videos and files are forwarded only while their
     * local file exists; types not listed, such as audio (4), GIF (11), calls and service
     * messages, are not forwarded.
     */
    public void forwardMessage(final String chatId, final String messageId) {
        if (chatId == null) {
            return; }
        if (messageId == null) {
            return; }

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ChatMessage message = realm.where(ChatMessage.class).equalTo("id", messageId).findFirst();
                if (message != null) {
                    String sourceId = message.getSourceId();
                    // only text messages may come without media
                    if (message.getMedia() == null && message.getType() != 1) {
                        return;
                    }
                    CallSession media = message.getMedia();
                    switch (message.getType()) {
                        case 1: {
                            String text = message.getText();
                            ArrayList<MessageMethods.MessageEntity> entities = new ArrayList<>();
                            // Entities are converted to wire form for sendTextMessage.
                            for (LinkItem entity : message.getEntities()) {
                                entities.add(ChatManager.toMessageEntity(entity));
                            }
                            AppController.postToMain(() -> ChatManager.getInstance().sendTextMessage(text, chatId, sourceId, entities));
                            break;
                        }
                        case 2: {
                            String path = media.getLocalPath();
                            if (path != null && new File(path).exists()) {
                                ArrayList<String> paths = new ArrayList<>();
                                paths.add(path);
                                AppController.postToMain(() -> ChatManager.getInstance().sendPhotos(chatId, paths, sourceId));
                            }
                            break;
                        }
                        case 3: {
                            String path = media.getLocalPath();
                            if (path != null && new File(path).exists()) {
                                AppController.postToMain(() -> ChatManager.getInstance().sendLocalVideo(chatId, path, sourceId));
                            }
                            break;
                        }
                        case 5: {
                            // Voice: the file details are copied into an unmanaged session and the
                            // local path goes through sendMedia, which filters it and passes it on
                            // to sendPhotos.
                            CallSession copy = new CallSession();
                            copy.setLocalPath(media.getLocalPath());
                            copy.setFileName(media.getFileName());
                            copy.setMimeType(media.getMimeType());
                            copy.setFileSize(media.getFileSize());
                            AppController.postToMain(() -> ChatManager.getInstance().sendMedia(chatId, null, new ArrayList<>(Arrays.asList(copy.getLocalPath())), copy.getMimeType(), sourceId));
                            break;
                        }
                        case 6: {
                            String title = media.getTitle();
                            LatLng location = new LatLng(media.getLatitude(), media.getLongitude());
                            AppController.postToMain(() -> ChatManager.getInstance().sendLocation(chatId, title, location.latitude, location.longitude, sourceId));
                            break;
                        }
                        case 7: {
                            String title = media.getTitle();
                            String description = media.getDescription();
                            String phoneNumber = media.getPhoneNumber();
                            // A contact without a phone number is not forwarded.
                            if (phoneNumber != null) {
                                AppController.postToMain(() -> ChatManager.getInstance().sendNumber(chatId, title, description, phoneNumber, sourceId));
                            }
                            break;
                        }
                        case 8: {
                            String title = media.getTitle();
                            AppController.postToMain(() -> ChatManager.getInstance().sendSticker(chatId, title, sourceId));
                            break;
                        }
                        case 9: {
                            String path = media.getLocalPath();
                            if (path != null && new File(path).exists()) {
                                ArrayList<String> paths = new ArrayList<>();
                                paths.add(path);
                                AppController.postToMain(() -> ChatManager.getInstance().sendFiles(chatId, paths, sourceId));
                            }
                            break;
                        }
                        case 10: {
                            String text = message.getText();
                            // An SMS is forwarded as plain text without entities.
                            AppController.postToMain(() -> ChatManager.getInstance().sendTextMessage(text, chatId, sourceId, null));
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(ChatManager.getLogTag(), "forvardMessage: onSucces");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(ChatManager.getLogTag(), "forvardMessage: onError : ", error);
            }
        });
    }

    /**
     * Executor worker that removes one role from a chat found by server id; the second parameter
     * names the role to remove. Its members first move to the chat's default role, SUBSCRIBER for
     * broadcasts and MEMBER otherwise, which is created with that role's permissions when missing.
     */
    public void mergeMemberRoles(final String cid, final String defaultRole) {
        executor.post(() -> {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();

            Channel chat = realm.where(Channel.class).equalTo("channelId", cid).findFirst();
            if (chat != null) {
                AccountDetails oldMember = chat.getRoles().where().equalTo("name", defaultRole).findFirst();
                if (oldMember != null) {
                    // members of the removed role move to the default role of the chat
                    if (oldMember.getMembers().size() > 0) {
                        ChannelMethods.Roles role = ChannelMethods.Roles.MEMBER;
                        if (chat.getType().equals("Broadcast")) {
                            role = ChannelMethods.Roles.SUBSCRIBER;
                        }

                        AccountDetails detail = chat.getRoles().where().equalTo("name", role.name).findFirst();
                        if (detail == null) {
                            detail = realm.copyToRealm(new AccountDetails());
                            detail.setName(role.name);
                            detail.getPermissions().addAll(Arrays.asList(role.permissions));
                            chat.getRoles().add(detail);
                        }
                        detail.getMembers().addAll(oldMember.getMembers());
                    }

                    chat.getRoles().remove(oldMember);
                    oldMember.deleteFromRealm();
                }
                chat.setUpdateTime(chat.getUpdateTime());
            }

            realm.commitTransaction();
            realm.close();
        });
    }

    /**
     * The chat list filtered further: not kicked and owner not marked DELETED.
     */
    public RealmResults<Channel> getActiveChannels() {
        return queryDirectChannels().where().equalTo("kicked", false)
                .notEqualTo("owner.accountStatus", "DELETED").findAll();
    }

    /**
     * Ignored when no account is known or the array is empty.
     */
    public void saveChannels(final ChannelMethods.PublicChannel[] channels) {
        if (getAccountId() == null) {
            return; }
        if (channels.length <= 0) {
            return; }

        executor.post(new Runnable() {
            @Override
            public void run() {
                saveChannels2(channels);
            }
        });
    }

    /**
     * Call history, one call entry per channel through distinct on channelId. onlyCalls narrows it
     * to incoming calls with a call time of 0. The results are async and fill in later on the
     * realm field's thread.
     */
    public RealmResults<ChatMessage> getRecentMessages(boolean onlyCalls) {
        if (onlyCalls) {
            return realm.where(ChatMessage.class).beginGroup()
                    .equalTo("type", 200)
                    .equalTo("options.callDirection", "in")
                    .equalTo("options.callTime", 0)
                    .sort("timeStamp", Sort.DESCENDING).endGroup()
                    .distinct("channelId").findAllAsync();
        } else {
            return realm.where(ChatMessage.class).beginGroup()
                    .equalTo("type", 200)
                    .sort("timeStamp", Sort.DESCENDING).endGroup()
                    .distinct("channelId").findAllAsync();
        }
    }

    // Publications
    public void onPublicMessagesReceived(MessageMethods.PublicMessage[] list) {
        // Empty pushes are ignored; each batch gets fresh follow-up flags.
        if (list.length > 0) {
            executor.post(() -> saveReceivedMessages(list, new boolean[]{false, false}));
        }
    }

    /**
     * Active chats in which the own account is a recipient, plus every active DM and Saved chat;
     * pinned ones first, then newest. Async results.
     */
    public RealmResults<Channel> queryDirectChannels() {
        return realm.where(Channel.class)
                .equalTo("active", Boolean.TRUE)
                .beginGroup().equalTo("recipients.accountId", getAccountId()).or()
                .in("type", new String[]{"DM", "Saved"}).endGroup()
                .sort("pinned", Sort.DESCENDING, "timeStamp", Sort.DESCENDING)
                .findAllAsync();
    }

    public RealmResults<UserProfile> queryAllRecords() {
        return realm.where(UserProfile.class).findAll();
    }

    /**
     * Upserts one channel from its wire form inside the caller's transaction and returns the
     * managed row. Only fields present on the wire are applied, so a partial update leaves the
     * rest unchanged. Markers that point at messages not stored yet are fetched from the server
     * and applied when they arrive, and new recipient profiles are requested in one batch.
     */
    public final Channel saveChannel(Realm realm, ChannelMethods.PublicChannel message) {
        Channel C = realm.where(Channel.class).equalTo("channelId", message.id).findFirst();
        if (C == null) {
            C = realm.copyToRealm(new Channel(message.id)); // At this point C!=null
            // A new row starts at 0 so the max rule below takes the server's createdAt.
            C.setCreatedAt(0);
        }
        // sync = true drops every stored message and resets the last message and the read and
        // delivered markers.
        if (message.sync != null && message.sync) {
            Channel D = C;
            D.getMessages().deleteAllFromRealm();
            D.setLastMessageId(null);
            D.setLastMessageUrl(null);
            D.setLastDeliveredTs(0);
            D.setLastReadTs(0);
            D.setLastDeliveredTs(0);
        }
        if (message.title != null) {
            C.setTitle(message.title);
        }
        if (message.topic != null) {
            C.setTopic(message.topic);
        }
        if (message.parentId != null) {
            C.setParentId(message.parentId);
        }
        if (message.channelType != null) {
            C.setChannelType(message.channelType);
        }
        if (message.nsfw != null) {
            C.setNsfw(message.nsfw);
        }
        if (message.isPrivate != null) {
            C.setPrivate(message.isPrivate);
        }
        if (message.isActive != null) {
            C.setActive(message.isActive);
        }
        if (message.url != null) {
            C.setUrl(message.url);
        }
        if (message.recipientsCount != null) {
            C.setRecipientsCount(message.recipientsCount);
        }
        if (message.deliveryOption != null) {
            C.setDeliveryOption(message.deliveryOption);
        }
        if (message.snoozeTtl != null) {
            C.setSnoozeTtl((long) message.snoozeTtl.doubleValue());
        }
        if (message.createdAt != null) {
            // createdAt only grows: a value older than the stored one is ignored.
            C.setCreatedAt((message.createdAt > C.getCreatedAt() ? message.createdAt.longValue() : C.getCreatedAt()));
        }
        if (message.icon != null) {
            // An empty icon clears all three image fields; a new icon starts a small-copy download
            // with file type 131 (128 + 3) keyed by the local id, the type onAvatarDownloaded
            // treats as a chat avatar.
            if (TextUtils.isEmpty(message.icon)) {
                C.setIcon(null);
                C.setIconSmall(null);
                C.setThumbnail(null);
            } else {
                C.setIcon(message.icon);
                FileTransferManager.getInstance().downloadFromUrl(message.icon, C.getId(), "jpg", 128 + 3, "/small", true, true);
            }
        }
        if (message.lastMessageId != null) {
            // The last message is fetched only when the chat has no last message id and the
            // message is not in its list; the reply reaches handleMessageFetched as not pending.
            if (C.getLastMessageId() == null) {
                ChatMessage M = C.getMessages().where().equalTo("messageId", message.lastMessageId).findFirst();
                if (M == null) {
                    sendRequestAndHandle(message.id, message.lastMessageId, false);
                }
            }
        }
        if (message.pinnedMessageId != null) {
            // Empty clears the pin; otherwise, when no pin is stored yet, the message is fetched
            // as pending and becomes the pinned message.
            if (TextUtils.isEmpty(message.pinnedMessageId)) {
                C.setPinnedMessageId(null);
            } else {
                if (C.getPinnedMessageId() == null) {
                    sendRequestAndHandle(message.id, message.pinnedMessageId, true);
                }
            }
        }
        if (message.ownerId != null) {
            // DM chats take their owner from the recipients below, not from ownerId.
            if (!"DM".equals(C.getChannelType())) {
                C.setOwner(getProfile(realm, message.ownerId));
            }
        }
        if (message.roles != null) {
            // Each role is found or created by name, then its type and permissions are replaced.
            for (String s1 : message.roles.keySet()) {
                ChannelMethods.Role r = message.roles.get(s1);
                AccountDetails d = C.getRoles().where().equalTo("name", s1).findFirst();
                if (d == null) {
                    d = realm.copyToRealm(new AccountDetails());
                    d.setName(s1);
                    C.getRoles().add(d);
                }
                d.setRole(r.changeRoleType);
                d.getPermissions().clear();
                d.getPermissions().addAll(Arrays.asList(r.permissions));
            }
        }
        if (message.blacklist != null) {
            // The blacklist is rebuilt from the wire; the own account in it marks the chat
            // blocked.
            C.getBlacklist().clear();
            if (message.blacklist.size() > 0) {
                for (String accountId : message.blacklist.keySet()) {
                    C.getBlacklist().add(getProfile(realm, accountId));
                    if (accountId.equals(getAccountId())) {
                        C.setBlocked(true);
                    }
                }
            }
        }
        if (message.recipients != null) {
            ArrayList<String> profilesToUpdate = new ArrayList<>();
            // Each recipient gets a profile, a place in the recipient list and in its role's
            // values, none of them added twice.
            for (String accountId : message.recipients.keySet()) {
                ChannelMethods.Recipients r = message.recipients.get(accountId);
                AccountProfile p = realm.where(AccountProfile.class).equalTo("accountId", accountId).findFirst();
                if (p == null) {
                    p = realm.copyToRealm(new AccountProfile());
                    // A new profile row holds only its id and is queued for the single GetProfile
                    // request after the loop.
                    p.setLastSeenTime(System.currentTimeMillis() + 10000);
                    p.setAccountId(accountId);
                    profilesToUpdate.add(accountId);
                }
                AccountProfile fP = p;
                if (C.getRecipients().where().equalTo("accountId", accountId).findFirst() == null) {
                    C.getRecipients().add(fP);
                }
                AccountDetails d = C.getRoles().where().equalTo("name", r.role).findFirst();
                if (d != null)
                    if (d.getValues().where().equalTo("value", accountId).findFirst() == null) {
                        d.getValues().add(new RealmStringValue(accountId));
                    }
                // In a DM the other recipient becomes the owner, and its delivered and read
                // markers become the chat's LastDeliveredTs and LastReadTs, resolved from the
                // stored message or fetched with isPublic false.
                if ("DM".equals(C.getChannelType()) && !getAccountId().equals(accountId)) {
                    C.setOwner(getProfile(realm, accountId));
                    if (r.lastDeliveredMsgId != null) {
                        ChatMessage M = C.getMessages().where().equalTo("messageId", r.lastDeliveredMsgId).findFirst();
                        if (M != null) {
                            C.setLastDeliveredTs(M.getTimestamp());
                        } else {
                            loadMessageAndUpdate(message.id, r.lastDeliveredMsgId, 2, false);
                        }
                    }
                    if (r.lastReadMsgId != null) {
                        ChatMessage M = C.getMessages().where().equalTo("messageId", r.lastReadMsgId).findFirst();
                        if (M != null) {
                            C.setLastReadTs(M.getTimestamp());
                        } else {
                            loadMessageAndUpdate(message.id, r.lastReadMsgId, 3, false);
                        }
                    }
                }
                // The own recipient's markers go to MyLastDelivered and MyLastRead, or are fetched
                // with isPublic true.
                if (getAccountId().equals(accountId)) {
                    if (r.lastDeliveredMsgId != null) {
                        ChatMessage M = C.getMessages().where().equalTo("messageId", r.lastDeliveredMsgId).findFirst();
                        if (M != null) {
                            C.setMyLastDelivered(M.getTimestamp());
                        } else {
                            loadMessageAndUpdate(message.id, r.lastDeliveredMsgId, 2, true);
                        }
                    }
                    if (r.lastReadMsgId != null) {
                        ChatMessage M = C.getMessages().where().equalTo("messageId", r.lastReadMsgId).findFirst();
                        if (M != null) {
                            C.setMyLastRead(M.getTimestamp());
                        } else {
                            loadMessageAndUpdate(message.id, r.lastReadMsgId, 3, true);
                        }
                    }
                }
            }
            if (profilesToUpdate.size() > 0) {
                AppController.postToMain(() -> {
                    WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetProfile,
                            new AccountMethods.Request.GetProfile(profilesToUpdate.toArray(new String[profilesToUpdate.size()]))
                    );
                });
            }
        }
        // Chat-level markers: each is applied through updateMessageStatuses when its message is
        // stored anywhere, or fetched through requestMessageOnMain; read uses status 3 and
        // delivered 2, and the my- variants act on messages from others.
        if (message.lastReadMsgID != null) {
            ChatMessage m = realm.where(ChatMessage.class).equalTo("messageId", message.lastReadMsgID).findFirst();
            if (m != null) {
                updateMessageStatuses(C, m.getTimestamp(), 3, false);
            } else {
                requestMessageOnMain(C.getChannelId(), message.lastReadMsgID, 3, false);
            }
        }
        if (message.lastDeliveredMsgID != null) {
            ChatMessage m = realm.where(ChatMessage.class).equalTo("messageId", message.lastDeliveredMsgID).findFirst();
            if (m != null) {
                updateMessageStatuses(C, m.getTimestamp(), 2, false);
            } else {
                requestMessageOnMain(C.getChannelId(), message.lastDeliveredMsgID, 2, false);
            }
        }
        if (message.myLastReadMsgID != null) {
            ChatMessage m = realm.where(ChatMessage.class).equalTo("messageId", message.myLastReadMsgID).findFirst();
            if (m != null) {
                updateMessageStatuses(C, m.getTimestamp(), 3, true);
            } else {
                requestMessageOnMain(C.getChannelId(), message.myLastReadMsgID, 3, true);
            }
        }
        if (message.myLastDeliveredMsgID != null) {
            ChatMessage m = realm.where(ChatMessage.class).equalTo("messageId", message.myLastDeliveredMsgID).findFirst();
            if (m != null) {
                updateMessageStatuses(C, m.getTimestamp(), 2, true);
            } else {
                requestMessageOnMain(C.getChannelId(), message.myLastDeliveredMsgID, 2, true);
            }
        }
        // The clear is posted to the main thread and runs there as its own async transaction on
        // the realm field, after this one.
        if (message.clearMessagesTs != null) {
            final double cT = message.clearMessagesTs;
            final String cMid = C.getId();
            AppController.postToMain(() -> setChannelTimestampFromDouble(cMid, cT));
        }
        return C;
    }

    /**
     * Merges one page of a chat's recipients: role values and recipient links are added without
     * duplicates, new profiles are created and requested in one batch, and the total comes from
     * countAll. onDone runs on the calling thread after commit, also when the chat is unknown.
     */
    public void saveChannelRecipients(String channelId, ChannelMethods.Request.GetRecipientsOfChannel.Result result, Runnable onDone) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Channel C = realm.where(Channel.class).equalTo("channelId", channelId).findFirst();
        if (C != null) {
            ArrayList<String> profilesToUpdate = new ArrayList<>();
            for (String accountId : result.recipients.keySet()) {
                ChannelMethods.Recipients r = result.recipients.get(accountId);
                AccountDetails d = C.getRoles().where().equalTo("name", r.role).findFirst();
                if (d != null && d.getValues().where().equalTo("value", accountId).findFirst() == null) {
                    d.getValues().add(new RealmStringValue(accountId));
                }
                if (C.getRecipients().where().equalTo("accountId", accountId).findFirst() == null) {
                    AccountProfile p = realm.where(AccountProfile.class).equalTo("accountId", accountId).findFirst();
                    if (p == null) {
                        p = realm.copyToRealm(new AccountProfile());
                        p.setAccountId(accountId);
                        p.setLastSeenTime(System.currentTimeMillis() + 10000);
                        profilesToUpdate.add(accountId);
                    }
                    C.getRecipients().add(p);
                }
            }
            C.setRecipientsCount(result.countAll);
            if (profilesToUpdate.size() > 0) {
                AppController.postToMain(() -> {
                    WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetProfile,
                            new AccountMethods.Request.GetProfile(profilesToUpdate.toArray(new String[profilesToUpdate.size()]))
                    );
                });
            }
        }
        realm.commitTransaction();
        realm.close();
        if (onDone != null) {
            onDone.run();
        }
    }

    /**
     * DM chats whose owner phone differs from the own account id and whose "@" + phone role has
     * fewer permissions than the full DM role. The returned RealmList is unmanaged and holds
     * managed chats.
     */
    public RealmList<Channel> getUnownedDmChannels() {
        RealmList<Channel> results = new RealmList<>();
        for (Channel C : realm.where(Channel.class).equalTo("type", "DM").isNotNull("owner").findAll()) {
            String phone = C.getOwner().getPhone();
            if (!phone.equals(currentAccountId)) {
                AccountDetails d = C.getRoles().where().equalTo("name", "@" + phone).findFirst();
                if (d != null && d.getPermissions().size() < ChannelMethods.Roles.DM.permissions.length) {
                    results.add(C);
                }
            }
        }
        return results;
    }

    /**
     * A null result is ignored; the rest is saved on the executor, with rollback on failure.
     */
    public void onChannelLoaded(ChannelMethods.Request.GetChannel.Result result) {
        if (result == null) return;
        executor.post(() -> {
            saveChannels(result);
        });
    }

    /**
     * Executor worker storing a link preview on the message with local id relatedMessage, creating
     * the session and link rows when missing. The image is the URL itself for an image page,
     * replaced by the first listed image when there is one; the first listed video is kept as
     * well.
     */
    public final void saveLinkPreview(SystemMethods.Request.LinkPreview.Result result, String relatedMessage) {
        executor.post(() -> {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            ChatMessage message = realm.where(ChatMessage.class).equalTo("id", relatedMessage).findFirst();
            if (message != null) {
                CallSession session = message.getCallSession();
                if (session == null) {
                    session = realm.copyToRealm(new CallSession(message.getId()));
                    message.setCallSession(session);
                }

                Link link = session.getLink();
                if (link == null) {
                    link = realm.copyToRealm(new Link());
                    session.setLink(link);
                }
                link.setUrl(result.url);
                link.setSiteName(result.siteName);
                link.setTitle(result.title);
                link.setDescription(result.description);
                link.setContentType(result.contentType);
                if ("image".equals(result.mediaType)) {
                    link.setImage(result.url);
                }
                if (result.images != null && result.images.length > 0) {
                    link.setImage(result.images[0]);
                }
                if (result.videos != null && result.videos.length > 0) {
                    link.setVideo(result.videos[0]);
                }
            }
            realm.commitTransaction();
            realm.close();
        });
    }

    /**
     * Looks a chat up by server id; null for a null id or when no chat is stored.
     */
    public Channel getChannelById(String channelId) {
        if (channelId == null) return null;
        if (realm.where(Channel.class).count() == 0L) return null;
        return realm.where(Channel.class).equalTo("channelId", channelId).findFirst();
    }

    /**
     * Upserts one wire message inside the caller's transaction and returns the managed row, or
     * null when no account is known or a new message has neither author nor createdAt. addToList
     * links it into the chat list and adds a date separator; updateAccountAndRoles lets service
     * messages change the chat itself (roles, members, title, icon, pin). Delivery state and
     * reaction counts merge with what is stored instead of replacing it.
     */
    public final ChatMessage saveMessage(Realm realm, Channel channel, 
                                         MessageMethods.PublicMessage message, 
                                         boolean addToList, 
                                         boolean updateAccountAndRoles) {
        String currentId = getAccountId(); 
        if (currentId == null) {
            return null;
        }

        ChatMessage entity = (ChatMessage) realm.where(ChatMessage.class)
                .equalTo("messageId", message.id)
                .findFirst();

        boolean isOwn = false;
        if (entity == null) {
            // An authorless row gets the chat owner's id when the chat has an owner, else the own
            // id, and isOwn is stored with it for later updates.
            if (message.author == null) {
                if (message.createdAt != null) { 
                    // Messages without an author are treated as our own
                    if (channel.getOwner() != null) {
                        message.author = channel.getOwner().getAccountId();
                    } else {
                        message.author = currentId;
                    }
                    isOwn = true;
                } else {
                    Log.w(TAG, "saveMessage: MESSAGE_AUTHOR_NULL");
                    return null;
                }
            }
            entity = realm.copyToRealm(new ChatMessage());
            entity.setOwn(isOwn);
            entity.setMessageId(message.id);
            final AccountProfile authorProfile = getProfile(realm, message.author);
            entity.setAuthor(authorProfile);
        } else {
            // A stored message keeps the isOwn value it got when first saved.
            isOwn = entity.isOwn();
        }

        // Linking happens once; a message already in the list is not added again.
        if (addToList && channel.getMessages().where().equalTo("messageId", message.id).findFirst() == null) {
            channel.getMessages().add(entity);
        }

        entity.setChannelId(message.channelId);
        
        if (message.type != null) {
            entity.setType(message.type);
        }
        
        // State 2 and a deletion entry for the own account both turn the message into a deleted
        // placeholder, type 1003.
        if (message.state != null) {
            entity.setState(message.state);
            if (message.state == 2) {
                entity.setType(1003);
            }
        }
        
        if (message.deleted != null && message.deleted.containsKey(currentId)) {
            entity.setState(2); 
            entity.setType(1003);
        }
        
        if (message.replyMessageId != null) {
            entity.setReplyMessageId(message.replyMessageId);
        }

        // Entities on the wire replace the stored ones; a null list keeps them.
        if (message.entities != null) {
            entity.getEntities().deleteAllFromRealm();
            entity.getEntities().clear();
            for (MessageMethods.MessageEntity ent : message.entities) {
                LinkItem newLink = realm.copyToRealm(new LinkItem(ent.value, ent.type, ent.start, ent.end));
                entity.getEntities().add(newLink);
            }
        }

        if (message.reactions != null) {
            // Reaction events are summed per emoji first: action 0 adds one, any other action
            // removes one, and the own account's events set or clear myReaction. Example: a stored
            // count of 2 with one add by another user and one remove by the own account gives a
            // change of 0, leaving 2 with myReaction false.
            final Map<String, MessageMethods.LocalReaction> reactionMap = new HashMap<>();
            for (MessageMethods.MessageReaction r : message.reactions) {
                MessageMethods.LocalReaction localReaction = reactionMap.get(r.reaction);
                final boolean me = getAccountId().equals(r.accountId);
                if (localReaction == null) {
                    localReaction = new MessageMethods.LocalReaction();
                    reactionMap.put(r.reaction, localReaction);
                }
                if (r.action == 0) { 
                    if (me) {
                        localReaction.myReaction = true;
                    }
                    localReaction.count += 1;
                } else { 
                    if (me) {
                        localReaction.myReaction = false;
                    }
                    localReaction.count -= 1;
                }
            }
            
            for (String reaction : reactionMap.keySet()) {
                MessageMethods.LocalReaction r = reactionMap.get(reaction);

                IdentifiedItem reactionToUpdate = (IdentifiedItem) entity.getReactions().where()
                        .equalTo("emoji", reaction)
                        .findFirst();
                // A new emoji row is created only for a positive change; a row that drops below 1
                // is unlinked and deleted.
                if (reactionToUpdate == null) {
                    if (r.count > 0) {
                        reactionToUpdate = realm.copyToRealm(new IdentifiedItem(reaction));
                        entity.getReactions().add(reactionToUpdate);
                    } else {
                        continue;
                    }
                }
                reactionToUpdate.setIndexFromObject(reactionToUpdate.getIndex() + r.count);
                if (r.myReaction != null) {
                    reactionToUpdate.setFlagValue(r.myReaction);
                }
                if (reactionToUpdate.getIndex() < 1)  {
                    entity.getReactions().remove(reactionToUpdate);
                    reactionToUpdate.deleteFromRealm();
                }
            }
        }
        
        // When the server flags the message as reacted, the full reaction list is fetched as well.
        if (message.reacted != null && message.reacted) {
            loadReactions(message.id, message.channelId);
        }

        // createdAt is truncated to a long and raises the chat's last timestamp, never lowers it.
        long createdAt = 0;
        if (message.createdAt != null) {
            createdAt = message.createdAt.longValue();
            entity.setCreatedAt(createdAt);
            if (channel.getLastTimestamp() < createdAt) {
                channel.setLastTimestamp(createdAt);
            }
        }

        // Delivery state starts at 1 and is worked out only for a message linked into the list
        // with a known author. A message this account sent (isOwn false) in a DM gets 1 until the
        // chat's delivered time reaches it, 3 once the read time has, else 2, and 2 in other
        // chats. Other messages get 2, or 3 when at or before the chat's last read.
        int newDeliveryState = 1;
        if ((message.author != null || isOwn) && addToList) {
            if (!isOwn && currentId.equals(message.author)) {
                if ("DM".equals(channel.getType())) {
                    // Example: delivered time 500, read time 400, message at 450: delivered but
                    // not read, so 2.
                    if (channel.getLastDelivered() < entity.getCreatedAt()) {
                        newDeliveryState = 1;
                    } else if (channel.getLastReadTime() >= entity.getCreatedAt()) {
                        newDeliveryState = 3;
                    } else {
                        newDeliveryState = 2;
                    }
                } else {
                    newDeliveryState = 2;
                }
            } else {
                if (createdAt > channel.getLastMessageTime()) {
                    newDeliveryState = 2;
                    if (entity.getDeliveryState() < 2) {
                        // A newer message not yet marked delivered is reported to the server as
                        // lastDelivered from the main thread.
                        AppController.postToMain(() -> {
                            ChannelMethods.Request.ChannelUpdate channelUpdate = new ChannelMethods.Request.ChannelUpdate(message.channelId);
                            channelUpdate.lastDelivered = message.id;
                            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestChannelUpdate, channelUpdate);
                        });
                    }
                } else {
                    newDeliveryState = 2;
                    if (createdAt <= channel.getLastRead()) {
                        newDeliveryState = 3;
                    }
                }
            }
        }
        // Taking the max means a refetch never lowers the state; a stored 3 stays 3.
        entity.setDeliveryState(Math.max(newDeliveryState, entity.getDeliveryState()));

        int type = entity.getType();
        // needsSync is set for any message not marked isOwn in a chat that is not hidden, except a
        // call by the own account whose callType is peer2PSDN or PSDN2peer.
        if (!channel.isHidden()) {
            if (!(type == 200
                    && currentAccountId.equals(message.author)
                    && message.media != null
                    && message.media.call != null
                    && ("peer2PSDN".equals(message.media.call.callType) || "PSDN2peer".equals(message.media.call.callType)))) {
                if (!isOwn) {
                    channel.setNeedsSync(true);
                }
            }
        }

        if (message.body != null) {
            entity.setBody(message.body);
        }
        if (message.media != null) {
            // Wire media is copied into the message's session by type, creating the session keyed
            // by the message id when missing; a media part that does not match the type is
            // ignored.
            CallSession callSession = entity.getMedia();
            if (callSession == null) {
                callSession = realm.copyToRealmOrUpdate(new CallSession(entity.getId()));
                entity.setMedia(callSession);
            }
            switch (type) {
                case 2:
                    if (message.media.image != null) {
                        callSession.updateFileId(message.media.image.fileId);
                        callSession.updateScore(message.media.image.h);
                        callSession.updateVolume(message.media.image.w);
                        callSession.updateSummary(message.media.image.mimeType);
                        callSession.updateCapacity(message.media.image.size);
                    }
                    break;
                case 3:
                    if (message.media.video != null) {
                        callSession.updateFileId(message.media.video.fileId);
                        callSession.updateScore(message.media.video.h);
                        callSession.updateVolume(message.media.video.w);
                        callSession.updateSummary(message.media.video.mimeType);
                        callSession.updatePosition(message.media.video.duration);
                        callSession.updateSize(message.media.video.rotation);
                        callSession.updateCapacity(message.media.video.size);
                    }
                    break;
                // Call: type, state, id, video flag and duration are stored; the participant list
                // is rebuilt without duplicates, the own participant's direction is kept, and
                // other participants with a phone are added as contacts, their phone also going
                // into streamUrl in a DM.
                case 200:
                    if (message.media.call != null) {
                        callSession.updateMode(message.media.call.callType);
                        callSession.updateStatus(message.media.call.callState);
                        callSession.updateCategory(message.media.call.callId);
                        callSession.updateMuted(message.media.call.video);
                        if (message.media.call.callTime != null) {
                            callSession.updateDurationSeconds(message.media.call.callTime.longValue());
                        }

                        callSession.getMessages().clear();
                        String direction = null;
                        if (message.media.call.activeParticipants != null) {
                            for (MessageMethods.Participant p : message.media.call.activeParticipants) {
                                if (p.accountId != null && callSession.getMessages().where().equalTo("accountId", p.accountId).findFirst() == null) {
                                    callSession.getMessages().add(getProfile(realm, p.accountId));
                                }
                                if (getAccountId().equals(p.accountId)) {
                                    direction = p.direction;
                                } else if (p.phone != null) {
                                    ContactsRepository.getInstance().ensureContactExists(p.phone, p.accountId);

                                    if ("DM".equals(channel.getType())) {
                                        callSession.updateStreamUrl(p.phone);
                                    }
                                }
                            }
                        }
                        if (direction != null) {
                            callSession.updateDirection(direction);
                        }
                    }
                    break;
                case 5:
                    if (message.media.voice != null) {
                        callSession.updateFileId(message.media.voice.fileId);
                        callSession.updatePosition(message.media.voice.duration);
                        callSession.updateCapacity(message.media.voice.size);
                        callSession.updateSummary(message.media.voice.mimeType);
                        callSession.updateWaveform(message.media.voice.waveform);
                    }
                    break;
                case 4:
                    if (message.media.audio != null) {
                        callSession.updateFileId(message.media.audio.fileId);
                        callSession.updateDisplayName(message.media.audio.label);
                        callSession.updatePosition(message.media.audio.duration);
                        callSession.updateCapacity(message.media.audio.size);
                        callSession.updateSummary(message.media.audio.mimeType);
                    }
                    break;
                // GIF: an uploaded one stores its file id, an external one its URL, with the
                // thumbnail URL in imageUrl and the GIF URL in title.
                case 11:
                    if (message.media.gif != null) {
                        if (message.media.gif.fileId != null) {
                            callSession.updateFileId(message.media.gif.fileId);
                        } else {
                            callSession.updateFileId(message.media.gif.externalUrl);
                        }
                        callSession.updateImageUrl(message.media.gif.externalThumbUrl);
                        callSession.updateTitle(message.media.gif.externalGifUrl);

                        callSession.updateVolume(message.media.gif.w);
                        callSession.updateScore(message.media.gif.h);
                        callSession.updateCapacity(message.media.gif.size);
                        callSession.updatePosition(message.media.gif.duration);
                        callSession.updateSummary(message.media.gif.mimeType);

                        
                        if (message.media.gif.hasAudio != null) {
                            callSession.updateOnline(message.media.gif.hasAudio);
                        }

                        // Reuse the local copy of another media entry with the same remote URL
                        CallSession detail = (CallSession) realm.where(CallSession.class)
                                .notEqualTo("detailId", callSession.getId())
                                .equalTo("remoteUrl", callSession.getSubtitle())
                                .isNotNull("localUrl").findFirst();

                        if (callSession.getImageUrl() == null && detail != null) {
                            callSession.setImageUrl(detail.getImageUrl());
                            callSession.setDescription(detail.getDescription());
                        }
                    }
                    break;
                case 9:
                    if (message.media.file != null) {
                        callSession.updateFileId(message.media.file.fileId);
                        callSession.updateDisplayName(message.media.file.fileName);
                        callSession.updateCapacity(message.media.file.size);
                        callSession.updateSummary(message.media.file.mimeType);
                    }
                    break;
                case 7:
                    if (message.media.contact != null) {
                        callSession.updateStreamUrl(message.media.contact.phoneNumber);
                        
                        if (message.media.contact.accountId != null) {
                            callSession.getMessages().add(getProfile(realm, message.media.contact.accountId));
                        }
                        callSession.updateDisplayName(message.media.contact.firstName);
                        callSession.updateAvatarUrl(message.media.contact.lastName);
                        callSession.updateThumbnailUrl(message.media.contact.username);
                    }
                    break;
                case 6:
                    if (message.media.location != null) {
                        callSession.updateDisplayName(message.media.location.label);
                        callSession.updateRatio(message.media.location.longitude);
                        callSession.updateLevel(message.media.location.latitude);
                    }
                    break;
                case 8:
                    if (message.media.sticker != null) {
                        callSession.updateFileId(message.media.sticker.fileId);
                        callSession.updateScore(message.media.sticker.h);
                        callSession.updateVolume(message.media.sticker.w);
                        callSession.updateSummary(message.media.sticker.mimeType);
                    }
                    break;
                // SMS: the from and to addresses go into a ProfileRecord; the other party's number
                // is added as a contact under the chat owner's account, the recipient's number
                // when this account sent it, else the sender's.
                case 10:
                    if (message.media.sms != null) {
                        ProfileRecord smsMessage = callSession.getAccount();
                        if (smsMessage == null) {
                            smsMessage = realm.copyToRealm(new ProfileRecord());
                            callSession.updateAccount(smsMessage);
                        }
                        smsMessage.setValueText(message.media.sms.fromAccount);
                        smsMessage.setLabelText(message.media.sms.fromNumber);
                        smsMessage.setDescriptionText(message.media.sms.toAccount);
                        smsMessage.setSubtitleText(message.media.sms.toNumber);

                        final AccountProfile author = entity.getAuthor();
                        if (author != null) {
                            boolean amoSent = getAccountId().equals(author.getAccountId());
                            final String userId = channel.getOwner().getAccountId();
                            if (amoSent && message.media.sms.toNumber != null) {
                                ContactsRepository.getInstance().ensureContactExists(message.media.sms.toNumber, userId);
                            } else if (!amoSent && message.media.sms.fromNumber != null) {
                                ContactsRepository.getInstance().ensureContactExists(message.media.sms.fromNumber, userId);
                            }
                        }
                    }
                    break;
                // 100: role names joined with ", " become the display text, and with
                // updateAccountAndRoles missing roles are created with their permissions. Example:
                // roles admin and editor give "admin, editor".
                case 100:
                    if (message.media.channel != null) {
                        StringBuilder builder = new StringBuilder();
                        int count = 0;
                        for (String roleName : message.media.channel.rolesAdd.keySet()) {
                            count++;
                            builder.append(roleName);
                            if (count < message.media.channel.rolesAdd.size()) {
                                builder.append(", ");
                            }
                            if (updateAccountAndRoles && channel.getPermissions().where().equalTo("name", roleName).findFirst() == null) {
                                AccountDetails roleItem = realm.copyToRealm(new AccountDetails());
                                channel.getPermissions().add(roleItem);
                                roleItem.setName(roleName);
                                for (Integer permission : message.media.channel.rolesAdd.get(roleName)) {
                                    roleItem.getPermissionValues().add(permission);
                                }
                            }
                        }
                        callSession.updateDisplayName(builder.toString());
                    }
                    break;
                // 101: removed roles; their members move to the default role, created when
                // missing, before the role row is deleted, and the chat's permission string is
                // rewritten.
                case 101:
                    if (message.media.channel != null) {
                        StringBuilder builder = new StringBuilder();
                        String[] rolesRemove = message.media.channel.rolesRemove;
                        int count = 0;
                        for (String roleName : rolesRemove) {
                            count++;
                            builder.append(roleName);
                            if (count < message.media.channel.rolesRemove.length) {
                                builder.append(", ");
                            }
                            if (updateAccountAndRoles) {
                                AccountDetails roleItem = (AccountDetails) channel.getPermissions().where().equalTo("name", roleName).findFirst();
                                if (roleItem != null) {
                                    // Members of the removed role fall back to the default role
                                    if (roleItem.getAccountIds().size() > 0) {
                                        ChannelMethods.Roles defaultRole;
                                        if (channel.getType().equals("Broadcast")) {
                                            defaultRole = ChannelMethods.Roles.SUBSCRIBER;
                                        } else {
                                            defaultRole = ChannelMethods.Roles.MEMBER;
                                        }
                                        AccountDetails defaultItem = (AccountDetails) channel.getPermissions().where().equalTo("name", defaultRole.name).findFirst();
                                        if (defaultItem == null) {
                                            defaultItem = realm.copyToRealm(new AccountDetails());
                                            defaultItem.setName(defaultRole.name);
                                            defaultItem.getPermissionValues().addAll(Arrays.asList(defaultRole.permissions));
                                            channel.getPermissions().add(defaultItem);
                                        }
                                        defaultItem.getAccountIds().addAll(roleItem.getAccountIds());
                                    }
                                    channel.getPermissions().remove(roleItem);
                                    roleItem.deleteFromRealm();
                                }
                                channel.setPermissions(channel.getPermissionsString());
                            }
                        }
                        callSession.updateDisplayName(builder.toString());
                    }
                    break;
                // 102: the permissions of each named role that exists are replaced.
                case 102:
                    if (message.media.channel != null) {
                        StringBuilder builder = new StringBuilder();
                        int count = 0;
                        for (String roleName : message.media.channel.rolesUpdate.keySet()) {
                            count++;
                            builder.append(roleName);
                            if (count < message.media.channel.rolesUpdate.size()) {
                                builder.append(", ");
                            }
                            if (updateAccountAndRoles) {
                                AccountDetails roleItem = (AccountDetails) channel.getPermissions().where().equalTo("name", roleName).findFirst();
                                if (roleItem != null) {
                                    roleItem.getPermissionValues().clear();
                                    for (Integer permission : message.media.channel.rolesUpdate.get(roleName)) {
                                        roleItem.getPermissionValues().add(permission);
                                    }
                                }
                            }
                        }
                        callSession.updateDisplayName(builder.toString());
                    }
                    break;
                // 103: new recipients join the members, with the member count raised once per new
                // profile, and the role given in the map; every account is linked to the session
                // for display.
                case 103:
                    if (message.media.channel != null) {
                        for (String accountId : message.media.channel.recipientsAdd.keySet()) {
                            AccountProfile profileItem = null;
                            if (updateAccountAndRoles) {
                                final String roleId = message.media.channel.recipientsAdd.get(accountId);
                                if (channel.getProfiles().where().equalTo("accountId", accountId).findAll().size() == 0) {
                                    profileItem = getProfile(realm, accountId);
                                    channel.getProfiles().add(profileItem);
                                    channel.setMemberCount(channel.getMemberCount() + 1);
                                }

                                AccountDetails roleItem = (AccountDetails) channel.getPermissions().where().equalTo("name", roleId).findFirst();
                                if (roleItem != null && roleItem.getAccountIds().where().equalTo("value", accountId).findFirst() == null) {
                                    roleItem.getAccountIds().add(new RealmStringValue(accountId));
                                }
                            }
                            if (callSession.getMessages().where().equalTo("accountId", accountId).findFirst() == null) {
                                callSession.getMessages().add(profileItem != null ? profileItem : getProfile(realm, accountId));
                            }
                        }
                    }
                    break;
                // 110: each account leaves every role holding it and joins the new one; the
                // display text is the role of the last entry visited.
                case 110:
                    if (message.media.channel != null) {
                        String roleId = "";
                        for (String accountId : message.media.channel.recipientsChangeRole.keySet()) {
                            roleId = message.media.channel.recipientsChangeRole.get(accountId);
                            if (updateAccountAndRoles) {
                                for (AccountDetails details : channel.getPermissions().where().equalTo("accountIds.value", accountId).findAll()) {
                                    RealmStringValue idItem = (RealmStringValue) details.getAccountIds().where().equalTo("value", accountId).findFirst();
                                    if (idItem != null) {
                                        details.getAccountIds().remove(idItem);
                                    }
                                }
                                AccountDetails roleItem = (AccountDetails) channel.getPermissions().where().equalTo("name", roleId).findFirst();
                                if (roleItem != null) {
                                    roleItem.getAccountIds().add(new RealmStringValue(accountId));
                                }
                            }
                            if (callSession.getMessages().where().equalTo("accountId", accountId).findFirst() == null) {
                                callSession.getMessages().add(getProfile(realm, accountId));
                            }
                        }
                        callSession.updateDisplayName(roleId);
                    }
                    break;
                // 104: removed recipients leave their role and the member list, with the count
                // lowered by one each; accounts blacklisted in the same message are added to the
                // blacklist once.
                case 104:
                    if (message.media.channel != null) {
                        for (String accountId : message.media.channel.recipientsRemove) {
                            AccountProfile profile = null;
                            if (updateAccountAndRoles) {
                                profile = (AccountProfile) channel.getProfiles().where().equalTo("accountId", accountId).findFirst();
                                if (profile != null) {
                                    AccountDetails account = (AccountDetails) channel.getPermissions()
                                            .where()
                                            .equalTo("accountIds.value", accountId).findFirst();
                                    if (account != null) {
                                        RealmStringValue idItem = (RealmStringValue) account.getAccountIds().where().equalTo("value", accountId).findFirst();
                                        if (idItem != null) {
                                            account.getAccountIds().remove(idItem);
                                        }
                                    }

                                    channel.getProfiles().remove(profile);
                                    channel.setMemberCount(channel.getMemberCount() - 1);
                                }
                            }

                            if (callSession.getMessages().where().equalTo("accountId", accountId).findFirst() == null) {
                                callSession.getMessages().add(profile != null ? profile : (getProfile(realm, accountId)));
                            }
                        }
                        if (message.media.channel.recipientsBlacklisted != null) {
                            for (String accountId : message.media.channel.recipientsBlacklisted) {
                                if (channel.getBlacklist().where().equalTo("accountId", accountId).findFirst() == null) {
                                    channel.getBlacklist().add(getProfile(realm, accountId));
                                }
                            }
                        }
                    }
                    break;
                // 108: blacklisting the own account marks the chat kicked; anyone else leaves the
                // member list. Each account is added to the blacklist.
                case 108:
                    if (message.media.channel != null) {
                        for (String accountId : message.media.channel.recipientsBlacklisted) {
                            AccountProfile p = null;
                            if (updateAccountAndRoles) {
                                if (accountId.equals(getAccountId())) {
                                    channel.setKicked(true);
                                } else {
                                    p = (AccountProfile) channel.getProfiles().where().equalTo("accountId", accountId).findFirst();
                                    if (p != null) {
                                        channel.getProfiles().remove(p);
                                        channel.setMemberCount(channel.getMemberCount() - 1);
                                    }
                                }
                                channel.getBlacklist().add(getProfile(realm, accountId));
                            }
                            if (callSession.getMessages().where().equalTo("accountId", accountId).findFirst() == null) {
                                callSession.getMessages().add(p != null ? p : getProfile(realm, accountId));
                            }
                        }
                    }
                    break;
                // 109: whitelisted accounts leave the blacklist.
                case 109:
                    if (message.media.channel != null) {
                        for (String accountId : message.media.channel.recipientsWhitelisted) {
                            AccountProfile p = null;
                            if (updateAccountAndRoles) {
                                p = (AccountProfile) channel.getBlacklist().where().equalTo("accountId", accountId).findFirst();
                                if (p != null) {
                                    channel.getBlacklist().remove(p);
                                }

                                channel.setPermissions(channel.getPermissionsString());
                            }
                            if (callSession.getMessages().where().equalTo("accountId", accountId).findFirst() == null) {
                                callSession.getMessages().add(p != null ? p : getProfile(realm, accountId));
                            }
                        }
                    }
                    break;
                case 111:
                    if (message.media.channel != null) {
                        callSession.updateDisplayName(message.media.channel.description);
                        if (updateAccountAndRoles) {
                            channel.setDescription(message.media.channel.description);
                        }
                    }
                    break;
                // 106: a non-empty icon is stored and downloaded with type 131, keyed by the
                // session key; cover image and related data are cleared either way.
                case 106:
                    if (message.media.channel != null) {
                        final String fileId = message.media.channel.icon;
                        callSession.updateFileId(fileId);
                        if (updateAccountAndRoles) {
                            if (!TextUtils.isEmpty(fileId)) {
                                channel.setIcon(fileId);
                                final String channelKey = channel.getSessionKey();
                                AppController.postToMain(() -> FileTransferManager.getInstance().downloadFromUrl(fileId, channelKey, "jpg", 131, "/small", true, true));
                            } else {
                                channel.setIcon(null);
                            }
                            channel.setCoverImage(null);
                            channel.clearRelated(null);
                        }
                    }
                    break;
                case 105:
                    if (message.media.channel != null) {
                        callSession.updateDisplayName(message.media.channel.title);
                        if (updateAccountAndRoles) {
                            channel.setTitle(message.media.channel.title);
                        }
                    }
                    break;
                // 107: an empty id unpins; otherwise the pinned message is found in the list or
                // created as a row holding only its ids and fetched. The reply goes through
                // handleMessagesResult with notify false, so saveFetchedMessages fills this row,
                // found by its server id, without linking it into the list.
                case 107:
                    if (message.media.channel != null) {
                        callSession.updatePinnedId(message.media.channel.pinnedId);
                        if (updateAccountAndRoles) {
                            if (TextUtils.isEmpty(message.media.channel.pinnedId)) {
                                channel.setPinnedMessage(null);
                            } else {
                                ChatMessage pinnedMessage = (ChatMessage) channel.getMessages().where().equalTo("messageId", message.media.channel.pinnedId).findFirst();
                                if (pinnedMessage == null) {
                                    pinnedMessage = realm.copyToRealm(new ChatMessage());
                                    pinnedMessage.setChannelId(message.channelId);
                                    pinnedMessage.setMessageId(message.media.channel.pinnedId);

                                    loadSpecificMessage(message.channelId, message.media.channel.pinnedId, object -> {
                                        if (object instanceof MessageMethods.Request.GetMessage.Result) {
                                            final MessageMethods.Request.GetMessage.Result result = (MessageMethods.Request.GetMessage.Result) object;
                                            AppController.postToMain(() -> getInstance().handleMessagesResult(result, false, "specific"));
                                        }
                                    });
                                }
                                channel.setPinnedMessage(pinnedMessage);
                            }
                        }
                    }
                    break;
            }
        }
        // Only messages linked into the list get a date separator, a preview update and the
        // mention check.
        if (addToList) {

            // Make sure a date separator exists for the message's day
            RealmResults<ChatMessage> dates = channel.getMessages().where()
                    .equalTo("type", 1000)
                    .sort("timeStamp", Sort.DESCENDING)
                    .findAll();

            boolean foundDate = false;
            if (dates.size() > 0) {
                for (ChatMessage date : dates) {
                    if (DateTimeUtils.daysBetween(entity.getCreatedAt(), date.getCreatedAt()) == 0) {
                        // The day's separator must sort before the message, so one at or after it
                        // moves to createdAt - 1. Example: a message at 10:00:00.000 and that
                        // day's separator at 10:05 move the separator to 09:59:59.999.
                        if (date.getCreatedAt() >= entity.getCreatedAt()) {
                            date.setCreatedAt(entity.getCreatedAt() - 1);
                        }
                        foundDate = true;
                        break;
                    }
                }
            }

            // No separator for that day: a new type-1000 row, authored by the own account, is
            // placed just before the message.
            if (!foundDate) {
                ChatMessage messageDate = realm.copyToRealm(new ChatMessage());
                messageDate.setCreatedAt(entity.getCreatedAt() - 1);
                messageDate.setAuthor(getProfile(realm, getAccountId()));
                messageDate.setChannelId(message.channelId);
                messageDate.setType(1000);
                channel.getMessages().add(messageDate);
            }

            updateChannelPreview(channel, entity);

            checkMentionRequest(entity);
        }
        return entity;
    }

    /**
     * Looks a chat up by local id.
     */
    public Channel findChat(String channelId) {
        return realm.where(Channel.class)
                .equalTo("id", channelId)
                .sort("timeStamp", Sort.DESCENDING)
                .findFirst();
    }

    // hand the fetched messages over to the background queue
    public void handleMessagesResult(MessageMethods.Request.GetMessage.Result result, boolean notify, String chatId) {
        // Nothing happens without an account or with an empty reply; notify becomes saveMessage's
        // addToList.
        if (getAccountId() == null || result.messages.length <= 0) return;
        boolean[] pinnedMessage = new boolean[1];
        pinnedMessage[0] = false;
        ChatManager.executor.post(() -> saveFetchedMessages(result, pinnedMessage, notify));
    }

    // attachments of a chat, newest first
    public RealmResults<ChatMessage> getAttachmentsQuery(String chatId, Integer[] type) {
        Channel record = realm.where(Channel.class).equalTo("id", chatId)
                .findFirst();
        if (record != null) {
            // Several types use an in-filter, a single type an equality; deleted messages (state
            // 2) are left out. type needs at least one element, and null comes back for an unknown
            // chat.
            if (type.length > 1) {
                return record.getMessages()
                        .where()
                        .notEqualTo("state", 2)
                        .beginGroup()
                            .in("type", type)
                        .endGroup()
                        .findAll()
                        .sort("timeStamp", Sort.DESCENDING);
            }
            return record.getMessages()
                    .where()
                    .equalTo("type", type[0])
                    .notEqualTo("state", 2)
                    .findAll()
                    .sort("timeStamp", Sort.DESCENDING);
        }
        return null;
    }

    // search chats
    public ArrayList<Channel> searchChats(String sting) {
        ArrayList<Channel> results = new ArrayList<>();
        // Queries shorter than two characters return all active chats instead of searching.
        if (sting != null && sting.length() >= 2) {

            // Groups and broadcasts match on searchTitle, case-insensitive; * and ? in the query
            // act as Realm wildcards.
            RealmResults<Channel> channels1 = realm.where(Channel.class)
                    .beginGroup()
                    .equalTo("kicked", false)
                    .notEqualTo("type", "DM")
                    .endGroup()
                    .like("searchTitle", "*" + sting + "*", Case.INSENSITIVE)
                    .sort("pinned", Sort.DESCENDING, "timeStamp", Sort.DESCENDING)
                    .findAll();
            results.addAll(channels1);

            RealmResults<Channel> results1 = realm.where(Channel.class)
                    .equalTo("active", true)
                    .equalTo("kicked", false)
                    .equalTo("type", "DM")
                    .findAll();
            // Direct chats match when the partner is not deleted and a contact's first or last
            // name, the display name (case-sensitive), the username or the last seen text (both
            // case-insensitive) contains the query.
            for (Channel record : results1) {
                boolean include = false;
                if (record.getOwner() != null) {
                    AccountProfile accountProfile = record.getOwner();
                    if (!accountProfile.isDeleted()) {
                        ChatRecord recordNumber = realm.where(ChatRecord.class).beginGroup()
                                        .like("searchName", "*" + sting + "*", Case.INSENSITIVE)
                                        .or()
                                        .like("searchLastName", "*" + sting + "*", Case.INSENSITIVE)
                                        .endGroup()
                                        .equalTo("phoneNumbers.accountIds.value", accountProfile.getAccountId())
                                        .findFirst();
                        if (recordNumber != null) {
                            include = true;
                        }
                        else if (accountProfile.getDisplayNameOrDefault(false).contains(sting)) {
                            include = true;
                        }
                        else if (accountProfile.getUsername() != null && accountProfile.getUsername().toLowerCase().contains(sting.toLowerCase())) {
                            include = true;
                        }
                        else if (accountProfile.getLastSeenText() != null && accountProfile.getLastSeenText().toLowerCase().contains(sting.toLowerCase())) {
                            include = true;
                        }

                    }
                }
                if (include) {
                    results.add(record);
                }
            }
            // The Saved chat matches through its localized name. Results come as groups first,
            // then DMs, then Saved.
            String SAVED_MESSAGES = AppController.getInstance().getString(R.string.saved_messages).toLowerCase();
            if (SAVED_MESSAGES.contains(sting.toLowerCase())) {
                Channel record = realm.where(Channel.class)
                        .equalTo("active", true)
                        .equalTo("type", "Saved")
                        .findFirst();
                if (record != null) results.add(record);
            }
        } else {
            results.addAll(getActiveChannels());
        }
        return results;
    }

    // find the direct chat with the given account
    public Channel findDirectChat(String accountId) {
        return realm.where(Channel.class)
                .equalTo("owner.accountId", accountId)
                .equalTo("type", "DM")
                .findFirst();
    }

    //send stream
    public void sendMedia(final String chatId, final ArrayList<Uri> sendUris, final ArrayList<String> sendPaths, final String mimetype, final String text) {
        // Needs a chat and at least one of the two lists.
        if (chatId == null) {
            return;
        }
        if ((sendUris == null) && (sendPaths == null)) {
            return;
        }
        // Copies are taken now, so later changes to the caller's lists do not reach the background
        // step.
        final ArrayList<String> pathCopy = new ArrayList<>();
        final ArrayList<Uri> uriCopy = new ArrayList<>();
        if (sendPaths != null) {
            pathCopy.addAll(sendPaths);
        }
        if (sendUris != null) {
            uriCopy.addAll(sendUris);
        }

        // The async transaction writes nothing; it only filters paths off the calling thread and
        // hands the survivors to sendPhotos on the main thread, which picks each message type by
        // extension.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                ArrayList<String> pathList = new ArrayList<>();
                if (sendPaths != null) {
                    for (int i = 0; i < pathCopy.size(); i++) {
                        String path = pathCopy.get(i);
                        Log.d(ChatManager.getLogTag(), "sendEny: path = " + path);
                        // Paths that are empty, inside the app's private storage, missing or zero
                        // bytes long are dropped.
                        if (path == null || path.length() == 0) {
                            continue;
                        }
                        if (ViewUtils.isAppPrivateFile(Uri.fromFile(new File(path)))) {
                            continue;
                        }
                        File file = new File(path);
                        if (!file.exists() || file.length() == 0) { // make sure file exists and is not empty
                            continue;
                        }
                        pathList.add(path);
                    }
                }
                if (sendUris != null) {
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    for (int i = 0; i < sendUris.size(); i++) {
                        Uri uri = uriCopy.get(i);
                        if (uri == null) {
                            continue;
                        }
                        if (ViewUtils.isAppPrivateFile(uri)) {
                            continue;
                        }
                        // A URI without a real path is copied into the cache with the extension
                        // for mimetype, or "txt" when none is known; a failed copy drops the URI.
                        String originalPath = ViewUtils.getRealPathFromUri(uri);
                        if (originalPath == null) {
                            String extension = null;
                            if (mimetype != null) {
                                extension = mimeTypeMap.getExtensionFromMimeType(mimetype);
                            }
                            if (extension == null) {
                                extension = "txt";
                            }
                            originalPath = ViewUtils.copyUriToCache(uri, extension);
                        }
                        if (originalPath == null) {
                            continue;
                        }
                        Log.d(ChatManager.getLogTag(), "sendEny: from uri path = " + originalPath);
                        File file = new File(originalPath);
                        if (!file.exists() || file.length() == 0) { // make sure file exists and is not empty
                            continue;
                        }
                        pathList.add(originalPath);
                    }
                }
                AppController.postToMain(() -> ChatManager.getInstance().sendPhotos(chatId, pathList, text));
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(ChatManager.getLogTag(), "sendEny: onSucces");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(ChatManager.getLogTag(), "sendEny: onError : ", error);
            }
        });
    }

    /**
     * Queues previews and automatic full downloads for media messages with attachStatus 0 in chats
     * the account was not kicked from; nothing is queued without a network. Full downloads follow
     * the per-type prefs for network type 0 or 9 (mobile prefs, never while roaming) or type 1
     * (wifi prefs), while voice messages are always fetched.
     */
    public void downloadPendingMedia(){

        if(!ViewUtils.isNetworkAvailable(AppController.getInstance())){
            return;
        }

        executor.post(() -> {
            try {
                // The task gets its own instance from Realm.getDefaultInstance() and closes it at the end, rather
                // than using the realm field.
                Realm database = Realm.getDefaultInstance();
                database.beginTransaction();
                boolean isRomaing = ViewUtils.isRoaming();
                int networkType = ViewUtils.getNetworkType();
                boolean pref_auto_download_media = AppController.getInstance().getBooleanPref("pref_auto_download_media", true);

                boolean pref_down_mobile_photo = AppController.getInstance().getBooleanPref("pref_down_mobile_photo", true);
                boolean pref_down_mobile_video = AppController.getInstance().getBooleanPref("pref_down_mobile_video", true);
                boolean pref_down_mobile_files = AppController.getInstance().getBooleanPref("pref_down_mobile_files", true);
                boolean pref_down_mobile_audio = AppController.getInstance().getBooleanPref("pref_down_mobile_audio", true);
                boolean pref_down_mobile_gifs = AppController.getInstance().getBooleanPref("pref_down_mobile_gifs", true);

                boolean pref_down_wifi_photo = AppController.getInstance().getBooleanPref("pref_down_wifi_photo", true);
                boolean pref_down_wifi_video = AppController.getInstance().getBooleanPref("pref_down_wifi_video", true);
                boolean pref_down_wifi_files = AppController.getInstance().getBooleanPref("pref_down_wifi_files", true);
                boolean pref_down_wifi_audio = AppController.getInstance().getBooleanPref("pref_down_wifi_audio", true);
                boolean pref_down_wifi_gifs = AppController.getInstance().getBooleanPref("pref_down_wifi_gifs", true);
                // The same six types isMediaType accepts.
                Integer[] types = new Integer[]{2, 3, 4, 5, 9, 11};
                RealmResults<Channel> channels = database.where(Channel.class)
                        .equalTo("kicked", false)
                        .beginGroup()
                        .equalTo("messages.attachStatus", 0)
                        .in("messages.type", types)
                        .endGroup()
                        .findAll();
                for (Channel record : channels) {
                    for (ChatMessage each : record.getMessages().where()
                            .equalTo("attachStatus", 0)
                            .in("type", types)
                            .notEqualTo("state", 2)
                            .findAll()) {
                        int type = each.getType();
                        boolean autoDownload = false;
                        // autoDownload stays false when the master pref is off, a file already
                        // exists at the subtitle path, or the network type is none of 0, 9 and 1.
                        if (pref_auto_download_media && (each.getAttachment() == null || each.getAttachment().getSubtitle() == null || !new File(each.getAttachment().getSubtitle()).exists())) {
                            if (networkType == 0 || networkType == 9) {
                                if (!isRomaing) {
                                    if (type == 2) {
                                        autoDownload = pref_down_mobile_photo;
                                    } else if (type == 4) {
                                        autoDownload = pref_down_mobile_audio;
                                    } else if (type == 3) {
                                        autoDownload = pref_down_mobile_video;
                                    } else if (type == 9) {
                                        autoDownload = pref_down_mobile_files;
                                    } else if (type == 11) {
                                        autoDownload = pref_down_mobile_gifs;
                                    }
                                }
                            } else if (networkType == 1) {
                                if (type == 2) {
                                    autoDownload = pref_down_wifi_photo;
                                } else if (type == 4) {
                                    autoDownload = pref_down_wifi_audio;
                                } else if (type == 3) {
                                    autoDownload = pref_down_wifi_video;
                                } else if (type == 9) {
                                    autoDownload = pref_down_wifi_files;
                                } else if (type == 11) {
                                    autoDownload = pref_down_wifi_gifs;
                                }
                            }
                        }
                        // Without an address in subtitle there is nothing to fetch.
                        if (each.getAttachment() == null || each.getAttachment().getSubtitle() == null) {
                            continue;
                        }

                        switch (type) {
                            case 2:
                                // A missing preview is fetched as a small copy; a full download
                                // first sets state 1, the loading state downloadFile also uses.
                                if (each.getAttachment().getDescription() == null || !new File(each.getAttachment().getDescription()).exists()) {
                                    FileTransferManager.getInstance().downloadFromUrl(each.getAttachment().getSubtitle(), each.getId(), null, 2, "/small", true, true);
                                }
                                if (autoDownload) {
                                    each.setState(1);
                                    FileTransferManager.getInstance().downloadFromUrl(each.getAttachment().getSubtitle(), each.getId(), null, 2, null, false, false);
                                }
                                break;
                            case 3:
                            case 4:
                            case 9:
                                // Videos also get a thumbnail; audio and files are fetched only
                                // when autoDownload allows.
                                if (type == 3 && (each.getAttachment().getDescription() == null || !new File(each.getAttachment().getDescription()).exists())) {
                                    FileTransferManager.getInstance().downloadFromUrl(each.getAttachment().getSubtitle(), each.getId(), null, 2, "/thumbnail", true, true);
                                }
                                if (autoDownload) {
                                    each.setState(1);
                                    FileTransferManager.getInstance().downloadFromUrl(each.getAttachment().getSubtitle(), each.getId(), ViewUtils.getExtensionForMimeType(each.getAttachment().getSummary()), type, null, (type == 9), false);
                                }
                                break;
                            case 5:
                                // Voice notes are fetched in full on every pass in which they are
                                // still pending.
                                each.setState(1);
                                FileTransferManager.getInstance().downloadFromUrl(each.getAttachment().getSubtitle(), each.getId(), ViewUtils.getExtensionForMimeType(each.getAttachment().getSummary()), type, null, true, false);
                                break;

                            case 11:
                                boolean mp4 = false;
                                // For an mp4 animation the preview comes from the caption address
                                // instead of subtitle.
                                if (each.getAttachment().getSummary() != null && each.getAttachment().getSummary().contains("mp4")) {
                                    mp4 = true;
                                }
                                if (each.getAttachment().getDescription() == null || !new File(each.getAttachment().getDescription()).exists()) {
                                    FileTransferManager.getInstance().downloadFromUrl(mp4 ? each.getAttachment().getCaption() : each.getAttachment().getSubtitle(), each.getId(), null, 2, "/small", true, true);
                                }
                                if (autoDownload) {
                                    each.setState(1);
                                    FileTransferManager.getInstance().downloadFromUrl(each.getAttachment().getSubtitle(), each.getId(), ViewUtils.getExtensionForMimeType(each.getAttachment().getSummary()), type, null, true, false);
                                }
                                break;

                        }
                    }
                }
                database.commitTransaction();
                database.close();
                Log.d(TAG, "getDownloadQueue: onSucces");
            } catch (Exception e) {
                Log.e(TAG, "getDownloadQueue:onError ", e);
            }
        });
    }

    //send file
    public void sendFiles(final String chatId, final ArrayList<String> files, final String text) {
        // Each existing regular file of at most 262144000 bytes (250 × 1024 × 1024) becomes a type
        // 9 message carrying the caption; other paths are skipped silently.
        if ((chatId == null) || (files == null) || (files.size() == 0)) {
            return;
        }
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
            Channel record = bgRealm.where(Channel.class)
                    .equalTo("id", chatId)
                    .findFirst();
            if (record != null) {

                // One separator check for the whole batch, before the first message.
                updateLastMessageOf(ChatManager.this, bgRealm, record);

                for (String filepath : files) {
                    File file = new File(filepath);
                    if (!file.exists() || !file.isFile()) {
                        continue;
                    }
                    if (file.length() > 262144000L) {
                        continue;
                    }
                    ChatMessage message = bgRealm.copyToRealm(new ChatMessage());
                    message.setText(text);
                    message.setType(9);
                    message.setSender(getChannelStateOf(ChatManager.this, bgRealm, ChatManager.getAccountId()));
                    message.setChannelId(record.getId());
                    CallSession session = new CallSession(message.getId());
                    CallSession attachment = bgRealm.copyToRealmOrUpdate(session);
                    attachment.updateCapacity((int) file.length());
                    attachment.updateImageUrl(file.getAbsolutePath());
                    attachment.updateDisplayName(file.getName());
                    attachment.updateSummary(ViewUtils.getMimeType(file));
                    message.setAttachment(attachment);
                    message.setTimestamp(System.currentTimeMillis());
                    record.getMessages().add(message);
                    attachMessageOf(ChatManager.this, record, message);
                }
                record.setLastUpdated(System.currentTimeMillis());
            }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(ChatManager.getLogTag(), "sendFiles: onSuccess");
                // The send pass is queued after commit.
                ChatManager.this.flushPendingQueue();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(ChatManager.getLogTag(), "sendFiles: onError: ", error);
            }
        });
    }

    /**
     * Records with isDownloaded set, sorted by the order field downloadStickerPack assigns.
     */
    public RealmResults<UserProfile> getDownloadedItems(){
        return realm.where(UserProfile.class)
                .equalTo("isDownloaded", true)
                .findAll()
                .sort("order");
    }

    // send location
    public void sendLocation(final String chatId, final String title, final double latitude, final double longitude, final String summary) {
        if (chatId == null) {
            return;
        }
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                Channel record = bgRealm.where(Channel.class)
                        .equalTo("id", chatId)
                        .findFirst();
                if (record != null) {

                    updateLastMessageOf(ChatManager.this, bgRealm, record);

                    ChatMessage message = bgRealm.copyToRealm(new ChatMessage());
                    message.setText(summary);
                    message.setType(6);
                    message.setSender(getChannelStateOf(ChatManager.this, bgRealm, ChatManager.getAccountId()));
                    message.setChannelId(record.getId());
                    CallSession session = new CallSession(message.getId());
                    CallSession attachment = bgRealm.copyToRealmOrUpdate(session);
                    // The location name goes into displayName, latitude into level and longitude
                    // into ratio, the fields buildMessageMedia reads back.
                    attachment.updateDisplayName(title);
                    attachment.updateLevel(latitude);
                    attachment.updateRatio(longitude);
                    message.setAttachment(attachment);
                    // Location messages are written with transfer state 3, as contact messages are.
                    message.setSyncState(3);
                    message.setTimestamp(System.currentTimeMillis());
                    record.getMessages().add(message);
                    attachMessageOf(ChatManager.this, record, message);
                    record.setLastUpdated(System.currentTimeMillis());
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(ChatManager.getLogTag(), "sendLocation: onSuccess");
                ChatManager.this.flushPendingQueue();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(ChatManager.getLogTag(), "sendLocation: onError", error);
            }
        });
    }

    //send all pending messages
    public void flushPendingQueue() {
        // Offline nothing is queued; unsent messages keep their status and onReady flushes again
        // once the socket is ready.
        if(!WebSocketClient.connected) return;
         executor.post(this::sendNewChatsAndMessages);
    }

    /**
     * path is the request key and tag the local message id; a key still waiting in
     * WebSocketProtocol.requests is not requested again, and nothing is sent offline.
     */
    public void retryRequest(String path, String text, String tag){
        if(!WebSocketClient.connected) return;
        if(WebSocketProtocol.requests.containsKey(path)) return;
        AppController.postToMain(() -> requestLinkPreview(text, path, tag));
    }

    // send contacts
    public void sendNumber(final String chatId, final String number, final String sound, final String channel, final String summary) {
        // number becomes the first name (displayName), sound the last name (avatarUrl) and channel
        // the phone number (streamUrl), the layout buildMessageMedia reads for type 7; a contact
        // without a phone is not written.
        if ((chatId == null) || (channel == null)) {
            return;
        }
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                Channel record = bgRealm.where(Channel.class)
                        .equalTo("id", chatId)
                        .findFirst();
                if (record != null) {

                    updateLastMessageOf(ChatManager.this, bgRealm, record);

                    ChatMessage message = bgRealm.copyToRealm(new ChatMessage());
                    message.setText(summary);
                    message.setType(7);
                    message.setSender(getChannelStateOf(ChatManager.this, bgRealm, ChatManager.getAccountId()));
                    message.setChannelId(record.getId());
                    CallSession session = new CallSession(message.getId());
                    CallSession attachment = bgRealm.copyToRealmOrUpdate(session);
                    attachment.updateStreamUrl(channel);
                    attachment.updateDisplayName(number);
                    attachment.updateAvatarUrl(sound);
                    message.setAttachment(attachment);
                    message.setSyncState(3);
                    message.setTimestamp(System.currentTimeMillis());
                    record.getMessages().add(message);
                    attachMessageOf(ChatManager.this, record, message);
                    record.setLastUpdated(System.currentTimeMillis());
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(ChatManager.getLogTag(), "sendNumber: onSuccess");
                ChatManager.this.flushPendingQueue();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(ChatManager.getLogTag(), "sendNumber: onError", error);
            }
        });
    }

    /**
     * Writes one message per usable file; the type comes from the extension as the comment below
     * lists, and each message gets the caption text.
     */
    public void sendPhotos(final String channelId, final ArrayList<String> filePaths, final String text) {
        if (channelId == null || filePaths == null || filePaths.size() == 0) return;

        this.realm.executeTransactionAsync(r -> {
            for (String filePath : filePaths) {
                final File file = new File(filePath);

                // files larger than 250 MB are skipped
                if (file.exists() && file.isFile() && (262144000 >= file.length())) {
                    Channel channel = r.where(Channel.class).equalTo("id", channelId).findFirst();
                    if (channel != null) {
                        String extension = ViewUtils.getFileExtension(file);
                        // message type by extension: 3 video, 2 photo, 11 animation, 9 document
                        int type = 9;
                        if (extension.equals("mp4") || extension.equals("3gp") || extension.equals("avi") || extension.equals("webm") || extension.equals("mkv"))
                            type = 3;
                        else if (extension.equals("bmp") || extension.equals("jpeg") || extension.equals("jpg") || extension.equals("png") || extension.equals("webp"))
                            type = 2;
                        else if (extension.equals("gif"))
                            type = 11;

                        ChatManager.updateLastMessageOf(ChatManager.this, r, channel);

                        ChatMessage msg = r.copyToRealm(new ChatMessage());
                        msg.setText(text);
                        msg.setType(type);
                        msg.setSender(getChannelStateOf(ChatManager.this, r, getAccountId()));
                        msg.setChannelId(channel.getId());

                        CallSession session = r.copyToRealmOrUpdate(new CallSession(msg.getId()));
                        if (type != 2 && type != 11) {
                            if (type == 3) {
                                // A metadata failure leaves duration, height and width at 0.
                                int duration = 0;
                                double width = 0, height = 0;
                                try {
                                    Uri filePathUri = Uri.parse(filePath);
                                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                    retriever.setDataSource(AppController.getInstance(), filePathUri);
                                    String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                    String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                    String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                    duration = (durationStr != null && !durationStr.isEmpty()) ? Integer.parseInt(durationStr) : 0;
                                    height = (heightStr != null && !heightStr.isEmpty()) ? Double.parseDouble(heightStr) : 0;
                                    width = (widthStr != null && !widthStr.isEmpty()) ? Double.parseDouble(widthStr) : 0;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The duration is stored in seconds: 12345 ms of metadata give 12,
                                // a missing duration gives 0.
                                session.updatePosition(duration > 0 ? (duration / 1000) : 0);
                                session.updateScore(height);
                                session.updateVolume(width);
                                session.updateImageUrl(filePath);
                                session.updateCapacity((int) file.length());
                                session.updateDisplayName(file.getName());
                                try {
                                    // A 90 × 90 thumbnail is saved and its path kept as the
                                    // description, the preview field downloadPendingMedia also
                                    // checks.
                                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
                                    if (bitmap != null) {
                                        ImageUtils.ImageInfo info = ImageUtils.saveDefaultScaled(bitmap, 90f, 90f, 55, 1);
                                        if (info != null) session.updateDescription(info.path);
                                        bitmap.recycle();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                session.updateCapacity((int) file.length());
                                session.updateImageUrl(file.getAbsolutePath());
                                session.updateDisplayName(file.getName());
                            }
                        } else {
                            // Photos and GIFs get their scaled copies from ImageUtils, whose
                            // session supplies the size, path, dimensions and preview path copied
                            // here.
                            CallSession result;
                            if (type == 2)
                                result = ImageUtils.generateImageSizes(filePath, false);
                            else
                                result = ImageUtils.generateGifSizes(filePath);

                            session.updateCapacity(result.getCapacity());
                            session.updateImageUrl(result.getImageUrl());
                            session.updateScore(result.getScore());
                            session.updateVolume(result.getVolume());
                            session.updateDescription(result.getDescription());
                        }
                        // The extension itself, such as jpg, is stored in summary, the field sent
                        // as the mime type.
                        session.updateSummary(extension);
                        msg.setAttachment(session);
                        msg.setCreatedAt(System.currentTimeMillis());


                        channel.getMessages().add(msg);
                        ChatManager.attachMessageOf(ChatManager.this, channel, msg);
                        channel.setUpdatedAt(System.currentTimeMillis());
                    }
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(ChatManager.getLogTag(), "sendPhotos: onSucces");
                flushPendingQueue();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(ChatManager.getLogTag(), "sendPhotos: onError : ", error);
            }
        });
    }

    /**
     * Asks for the 50 messages before messageId from the main thread; no callback is attached
     * here.
     */
    public void loadMessagesBefore(String chatId, String messageId) {
        AppController.postToMain(() -> {
            WebSocketClient.getInstance()
                    .sendRequest(ProtocolMethods.requestGetMessage,
                            new MessageMethods.Request.GetMessage(chatId, messageId, 50, "before"));
        });
    }

    /**
     * Writes an SMS entry (type 10) with the server id messageId already set and the phone number
     * in the record's subtitle text; all four ids must be present.
     */
    public void sendSms(final String chatId, final String messageId, final String phoneNumber, final String text) {
        if (messageId == null || chatId == null || getAccountId() == null || phoneNumber == null) return;

        this.realm.executeTransactionAsync(r -> {
            Channel channel = r.where(Channel.class).equalTo("id", chatId).findFirst();
            if (channel != null) {
                ChatManager.updateLastMessageOf(ChatManager.this, r, channel);

                ChatMessage msg = r.copyToRealm(new ChatMessage());
                msg.setText(text);
                msg.setType(10);
                msg.setSender(ChatManager.getChannelStateOf(ChatManager.this, r, getAccountId()));
                msg.setChannelId(channel.getId());
                msg.setRemoteId(messageId);
                msg.setSyncState(3);
                msg.setCreatedAt(System.currentTimeMillis());

                CallSession file = r.copyToRealm(new CallSession(msg.getId()));
                ProfileRecord botRecord = r.copyToRealm(new ProfileRecord());
                botRecord.setSubtitleText(phoneNumber);
                file.updateAccount(botRecord);
                msg.setAttachment(file);

                channel.getMessages().add(msg);
                ChatManager.attachMessageOf(ChatManager.this, channel, msg);
                channel.setUpdatedAt(System.currentTimeMillis());
            }

        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(ChatManager.getLogTag(), "sendSMS: onSuccess");
                flushPendingQueue();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(ChatManager.getLogTag(), "sendSMS: onError", error);
            }
        });
    }

    /**
     * Counts the request in counters, then fetches one message in specific mode on the main
     * thread; callBack gets the raw reply.
     */
    public void loadSpecificMessage(String channelId, String messageId, WebSocketProtocol.CallBack callBack) {
        if (counters.get(messageId) == null)
            counters.put(messageId, 1);

        counters.put(messageId, counters.get(messageId) + 1);
        AppController.postToMain(() -> WebSocketClient.getInstance()
                .sendRequest(ProtocolMethods.requestGetMessage,
                        new MessageMethods.Request.GetMessage(channelId, messageId, 1, "specific"), callBack));
    }

    /**
     * A sticker message needs both the chat and the sticker row; the file id becomes the message
     * text, the sticker id goes into displayName and the sticker's summary is copied.
     */
    public void sendSticker(final String chatId, final String stickerId, final String fileId) {
        if (chatId == null || stickerId == null) return;

        this.realm.executeTransactionAsync(r -> {
            Sticker sticker = r.where(Sticker.class).equalTo("stickerId", stickerId).findFirst();
            Channel channel = r.where(Channel.class).equalTo("id", chatId).findFirst();

            if (channel != null && sticker != null) {
                updateLastMessageOf(ChatManager.this, r, channel);

                ChatMessage msg = r.copyToRealm(new ChatMessage());
                msg.setText(fileId);
                msg.setType(8);
                msg.setSender(getChannelStateOf(ChatManager.this, r, getAccountId()));
                msg.setChannelId(channel.getId());
                CallSession attachment = r.copyToRealmOrUpdate(new CallSession(msg.getId()));
                attachment.updateDisplayName(stickerId);
                attachment.updateSummary(sticker.getSummary());
                msg.setAttachment(attachment);

                msg.setSyncState(3);
                msg.setCreatedAt(System.currentTimeMillis());

                channel.getMessages().add(msg);
                attachMessageOf(ChatManager.this, channel, msg);
                channel.setUpdatedAt(System.currentTimeMillis());
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(ChatManager.getLogTag(), "sendSticker: onSucces");
                flushPendingQueue();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(ChatManager.getLogTag(), "sendSticker: onError : ", error);
            }
        });
    }

    /**
     * Looks a message up by server id through a short-lived instance.
     */
    public ChatMessage getMessage(String messageId) {
        Realm r = Realm.getDefaultInstance();
        ChatMessage message = r.where(ChatMessage.class).equalTo("messageId", messageId).findFirst();
        r.close();
        return message;
    }

    /**
     * Writes an animation from an external source (type 11, mp4): dims[0] is stored as width
     * (volume) and dims[1] as height (score), the preview URL as caption, which buildMessageMedia
     * takes as the mark of an external GIF, and location as the GIF URL.
     */
    public void sendTinyVideo(String chatId, String location, ApiMethods.TinyMP4 animationLink, String text) {
        if (chatId == null || animationLink == null) return;

        this.realm.executeTransactionAsync(r -> {
            Channel channel = r.where(Channel.class).equalTo("id", chatId).findFirst();
            if (channel != null) {
                updateLastMessageOf(ChatManager.this, r, channel);

                // an earlier attachment with the same remote file that is already stored locally
                CallSession cachedFile = r.where(CallSession.class).equalTo("remoteUrl", animationLink.url).isNotNull("localUrl").findFirst();

                final ChatMessage msg = r.copyToRealm(new ChatMessage());
                msg.setText(text);
                msg.setType(11);
                msg.setSender(getChannelStateOf(ChatManager.this, r, getAccountId()));
                msg.setChannelId(channel.getId());
                CallSession file = r.copyToRealmOrUpdate(new CallSession(msg.getId()));
                file.updateVolume(animationLink.dims[0].doubleValue());
                file.updateScore(animationLink.dims[1].doubleValue());
                file.updateCapacity(animationLink.size);
                file.updateSummary("video/mp4");
                file.updateUrl(animationLink.url);
                file.updateCaption(animationLink.preview);
                file.updateLocation(location);
                msg.setSyncState(3);
                msg.setAttachment(file);
                msg.setCreatedAt(System.currentTimeMillis());

                channel.getMessages().add(msg);
                ChatManager.attachMessageOf(ChatManager.this, channel, msg);

                // No local copy: the preview is downloaded as a small image from the main thread;
                // otherwise the earlier copy's paths are reused.
                if (cachedFile == null) {
                    String remoteId = msg.getId();
                    AppController.postToMain(() -> {
                        FileTransferManager.getInstance().downloadFromUrl(animationLink.preview, remoteId, null, 2, "/small", true, true);
                    });
                } else {
                    file.updateImageUrl(cachedFile.getImageUrl());
                    file.updateDescription(cachedFile.getDescription());
                }
                channel.setUpdatedAt(System.currentTimeMillis());


            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(ChatManager.getLogTag(), "sendVideo: onSuccess");
                flushPendingQueue();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(ChatManager.getLogTag(), "sendVideo: onError", error);
            }
        });
    }
    /**
     * Runs when the server reports the session ready. The send queue is flushed, then an executor
     * task refreshes the push token once the app has been opened more than once, reports a pending
     * wake-up once, and resends seen markers that could not go out while offline. Login, session,
     * contact sync and initial data requests follow on the calling thread.
     */
    public void onReady(SystemMethods.Notifications.WSReady event) {
        ChatManager.getInstance().flushPendingQueue();
        executor.post(() -> {
            try {
                if (AppController.getInstance().getIntPref("pref_app_open_count", 0) > 1) {
                    AppController.getInstance().initFcmToken();
                }

                if (AppController.getInstance().getBooleanPref("pref_wake_up", false)) {
                    AppController.getInstance().putBooleanPref("pref_wake_up", false);
                    AppController.getInstance().sendExportEvent("PushNotification");
                }

                Realm r = Realm.getDefaultInstance();
                r.beginTransaction();

                // Every active DM gets its remote id set to its local id.
                for (Channel channel : r.where(Channel.class).equalTo("type", "DM").equalTo("active", Boolean.TRUE).findAll()) channel.setRemoteId(channel.getId());

                // send the seen state that could not be sent while offline
                for (Channel channel : r.where(Channel.class).isNotNull("notSendedSeenId").equalTo("active", Boolean.TRUE).findAll()) {
                    final String chatId = channel.getId();
                    final String lastSeen = channel.getLastSeenId();

                    AppController.postToMain(() -> {
                        ChannelMethods.Request.ChannelUpdate task = new ChannelMethods.Request.ChannelUpdate(chatId);
                        task.lastSeen = lastSeen;
                        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestChannelUpdate, task);
                    });
                    // The stored id is cleared once the update is queued, so it is sent only once.
                    channel.setNotSendedSeenId(null);
                }

                // Both loops above write inside the one transaction begun after Realm.getDefaultInstance().
                r.commitTransaction();
                r.close();
            } catch (Exception e) {
                AppController.logError(TAG, "WSConnected: " + e.getMessage());
            }
        });

        // Without a stored account the client logs in with the account id from the event.
        if (getAccountId() == null)
            AccountStore.getInstance().login(event.accountID);

        if (event.sessionID != null) AppController.getInstance().setSession(event.sessionID);

        // Contacts sync only while both prefs are on.
        if(AppController.getInstance().getBooleanPref("pref_contact_need_sync", true) && AppController.getInstance().getBooleanPref("pref_sync_contacts", true))
            ContactsRepository.getInstance().requestContactsSync(true);

        AppController.getInstance().requestInitialData();
    }

    /**
     * type is the status (2 delivered, 3 read, as saveChannel passes it) and isPublic picks own or
     * other-side markers; the reply ends in updateChannelMessageTime.
     */
    public final void loadMessageAndUpdate(String channelId, String messageId, int type, boolean isPublic) {
        loadSpecificMessage(channelId, messageId, pResult -> handleGetMessageResult(channelId, isPublic, type, pResult));
    }



    /**
     * Type 1 message with transfer state 3 (nothing to upload), queued to be sent. text is also
     * scanned for its mentions; replyId, which may be null, is the id of the message it answers.
     */
    public void sendTextMessage(final String text, final String chatId, final String replyId, final ArrayList<MessageMethods.MessageEntity> entities) {
        // Nothing is written without text, chat or account.
        if (text == null || chatId == null || getAccountId() == null) return;

        this.realm.executeTransactionAsync(r -> {
            Channel channel = r.where(Channel.class).equalTo("id", chatId).findFirst();
            if (channel != null) {
                ChatManager.updateLastMessageOf(ChatManager.this, r, channel);

                ChatMessage msg = r.copyToRealm(new ChatMessage());
                msg.setText(text);
                msg.setReplyMessageId(replyId);
                msg.setType(1);
                msg.setSender(getChannelStateOf(ChatManager.this, r, getAccountId()));
                msg.setChannelId(channel.getId());
                msg.setSyncState(3);
                msg.setCreatedAt(System.currentTimeMillis());

                channel.getMessages().add(msg);
                attachMessageOf(ChatManager.this, channel, msg);
                channel.setUpdatedAt(System.currentTimeMillis());

                if (entities != null) {
                    // Only when entities are given: parseMentions keeps those that match the text
                    // and adds the @usernames and chat tags it finds, all stored as links.
                    ArrayList<LinkItem> links = parseMentions(r, channel, text, entities);
                    for (LinkItem l : links) msg.getLinks().add(r.copyToRealm(l));
                }

                saveMessageOf(ChatManager.this, msg);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(ChatManager.getLogTag(), "sendTextMessage: onSuccess");
                flushPendingQueue();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(ChatManager.getLogTag(), "sendTextMessage: onError", error);
            }
        });
    }


    /**
     * Writes one video message for a file of at most 250 MB; metadata gives duration in seconds,
     * rotation, height and width, and a 90 × 90 thumbnail becomes the preview.
     */
    public void sendLocalVideo(final String chatId, final String filePath, final String text) {
        if (chatId == null || filePath == null) return;

        this.realm.executeTransactionAsync(r -> {
            final File file = new File(filePath);

            // files larger than 250 MB are skipped
            if (file.exists() && file.isFile() && (262144000 >= file.length())) {
                Channel channel = r.where(Channel.class).equalTo("id", chatId).findFirst();
                if (channel != null) {
                    ChatManager.updateLastMessageOf(ChatManager.this, r, channel);

                    ChatMessage msg = r.copyToRealm(new ChatMessage());
                    msg.setText(text);
                    msg.setType(3);
                    msg.setSender(getChannelStateOf(ChatManager.this, r, getAccountId()));
                    msg.setChannelId(channel.getId());

                    CallSession session = r.copyToRealmOrUpdate(new CallSession(msg.getId()));
                    int duration = 0;
                    Integer side = null;
                    double width = 0, height = 0;
                    try {
                        Uri filePathUri = Uri.parse(filePath);
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(AppController.getInstance(), filePathUri);
                        String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String sizeStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                        duration = (durationStr != null && !durationStr.isEmpty()) ? Integer.parseInt(durationStr) : 0;
                        height = (heightStr != null && !heightStr.isEmpty()) ? Double.parseDouble(heightStr) : 0;
                        width = (widthStr != null && !widthStr.isEmpty()) ? Double.parseDouble(widthStr) : 0;
                        // A rotation that fails to parse leaves side null while the values parsed
                        // before it are kept.
                        side = sizeStr != null ? Integer.parseInt(sizeStr) : null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    session.updatePosition(duration > 0 ? (duration / 1000) : 0);
                    session.updateSize(side);
                    session.updateScore(height);
                    session.updateVolume(width);
                    session.updateCapacity((int) file.length());
                    session.updateImageUrl(file.getAbsolutePath());
                    session.updateDisplayName(file.getName());
                    session.updateSummary(ViewUtils.getMimeType(file));
                    try {
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
                        if (bitmap != null) {
                            ImageUtils.ImageInfo info = ImageUtils.saveDefaultScaled(bitmap, 90f, 90f, 55, 1);
                            if (info != null) session.updateDescription(info.path);
                            bitmap.recycle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    msg.setAttachment(session);
                    msg.setCreatedAt(System.currentTimeMillis());


                    channel.getMessages().add(msg);
                    ChatManager.attachMessageOf(ChatManager.this, channel, msg);

                    channel.setUpdatedAt(System.currentTimeMillis());
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(ChatManager.getLogTag(), "sendVideo: onSuccess");
                flushPendingQueue();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(ChatManager.getLogTag(), "sendVideo: onError", error);
            }
        });
    }

    /**
     * Null when no record has this packageId.
     */
    public UserProfile findStickerSet(String packageId){
        if(realm.where(UserProfile.class).count() > 0){
            UserProfile privatePackage = realm.where(UserProfile.class).equalTo("packageId",packageId).findFirst();
            if(privatePackage != null){
                return privatePackage;
            }
        }
        return null;
    }

    public Sticker findSticker(String stickerId){
        if(realm.where(Sticker.class).count() > 0){
            Sticker sticker = realm.where(Sticker.class).equalTo("stickerId",stickerId).findFirst();
            if(sticker != null){
                return sticker;
            }
        }
        return null;
    }
    /**
     * Activates a chat by local id and reports isActive to the server from the main thread; the
     * request is built from the server id read inside the transaction.
     */
    public void activateDM(String channelId) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                Channel channel = realm.where(Channel.class).equalTo("id", channelId).findFirst();
                if (channel != null) {
                    channel.setActive(true);
                    ChannelMethods.Request.ChannelUpdate request = new ChannelMethods.Request.ChannelUpdate(channel.getChannelId());
                    request.isActive = true;
                    AppController.postToMain(() -> WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestChannelUpdate, request));
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(getLogTag(), "activeDM: OnSuccess");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(@NonNull Throwable error) {
                Log.e(getLogTag(), "activeDM: OnError", error);
            }
        });
    }
    public void setChannelUrl(String channelId,String url){
        if (channelId == null) {
            return;
        }
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                Channel channel = realm.where(Channel.class).equalTo("id",channelId).findFirst();
                if(channel != null){
                    channel.setUrl(url);
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(getLogTag(),"onSuccess: setChannelUrl ");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(@NonNull Throwable error) {
                Log.d(getLogTag(), "onError: setChannelUrl");
            }
        });
    }
    /**
     * Looks the chat up by server id, unlike the local-id setters around it.
     */
    public void setChannelFlag(String channelId,Boolean flag){
        executor.post(() -> {
            Realm r = Realm.getDefaultInstance();
            r.beginTransaction();
            Channel channel = r.where(Channel.class).equalTo("channelId", channelId).findFirst();
            if (channel != null) {
                channel.setFlag(flag);
            }
            r.commitTransaction();
            r.close();
        });
    }
    /**
     * A null time is stored as 0.
     */
    public void setChatMute(String chatId, int value, Integer time) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                Channel channel = realm.where(Channel.class).equalTo("id", chatId).findFirst();
                if (channel != null) {
                    channel.setMute(value);
                    channel.setMuteTime(time != null ? time : 0L);
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(getLogTag(), "setChatMute: OnSuccess" + value);
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(@NonNull Throwable error) {
                Log.e(getLogTag(), "setChatMute: OnError", error);
            }
        });
    }
    /**
     * Pinned chats sort first in queryDirectChannels.
     */
    public void setChatPinned(String id,boolean value){
        if (id == null) {
            return;
        }
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                Channel channel = realm.where(Channel.class).equalTo("id",id).findFirst();
                if(channel != null){
                    channel.setPinned(value);
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(getLogTag(),"onSuccess: setChatPinned ");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(@NonNull Throwable error) {
                Log.d(getLogTag(), "onError: setChatPinned");
            }
        });
    }
    /**
     * Nothing is written when both the new and the stored draft are empty, so clearing an empty
     * draft causes no database change.
     */
    public void setDraftMessage(String chatId,String draftStr){
        if(chatId == null){
            return;
        }
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                Channel channel = realm.where(Channel.class).equalTo("id",chatId).findFirst();
                if(channel != null && !(TextUtils.isEmpty(draftStr) && TextUtils.isEmpty(channel.getDraftMessage()))){
                   channel.setDraftMessage(draftStr);
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(getLogTag(),"onSuccess: setDraftMessage ");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(@NonNull Throwable error) {
                Log.d(getLogTag(), "onError: setDraftMessage");
            }
        });
    }
    public RealmResults<UserProfile> getTrendingPackages() {
        return realm.where(UserProfile.class).equalTo("isTrend",true).findAll();
    }

    /**
     * The first argument is used as the channel id and the second as the message id, as
     * saveChannel calls it; the reply ends in handleMessageFetched.
     */
    public final void sendRequestAndHandle(String localId, String chatId, boolean shouldNotify) {
        loadSpecificMessage(localId, chatId, result -> handleGetMessageResult(localId, shouldNotify, result));
    }
    /**
     * Changes one reaction by server message id: "add" counts one more and marks it as the own
     * account's, creating the row if needed; any other operation counts one less, clears the mark
     * and deletes the row below 1. Example: a count of 1 removed gives 0, so the row goes.
     */
    public void addRemoveReaction(String messageId, String reaction, String operation) {
        realm.executeTransactionAsync(realm -> {
            ChatMessage message = realm.where(ChatMessage.class).equalTo("messageId", messageId).findFirst();

            if (message != null) {
                IdentifiedItem aReaction = message.getReactions().where().equalTo("emoji", reaction).findFirst();

                if ("add".equals(operation)) {
                    // Handle adding the reaction
                    if (aReaction == null) {
                        aReaction = realm.copyToRealm(new IdentifiedItem(reaction));
                        message.getReactions().add(aReaction);
                    }
                    aReaction.setMine(true); // Set to true for "add" operation
                    aReaction.setCount(aReaction.getCount() + 1); // Increment count for "add"
                } else {
                    // Handle removing the reaction
                    if (aReaction != null) {
                        aReaction.setMine(false); // Set to false for other operations
                        aReaction.setCount(aReaction.getCount() - 1); // Decrement count for other operations
                        if (aReaction.getCount() < 1) {
                            message.getReactions().remove(aReaction);
                            aReaction.deleteFromRealm();
                        }
                    }
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(getLogTag(), "addRemoveReaction: OnSuccess");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(@NonNull Throwable error) {
                Log.e(getLogTag(), "addRemoveReaction: OnError", error);
            }
        });
    }


    /**
     * Adds the own account to a chat found by server id: member count plus one, and the account
     * joins the member list and the default role (SUBSCRIBER for broadcasts, MEMBER otherwise)
     * when that role exists, never twice.
     */
    public void joinChannel(String id) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                Channel channel = realm.where(Channel.class).equalTo("channelId", id).findFirst();
                if (channel != null) {
                    channel.setMemberCount(channel.getMemberCount() + 1);
                    if (channel.getMembers().where().equalTo("accountId", getAccountId()).findFirst() == null) {
                        channel.getMembers().add(getChannelStateOf(ChatManager.this,realm,getAccountId()));
                    }
                    // Add user to the role-specific list
                    AccountDetails role;
                    if (channel.getType().equals("Broadcast")) {
                        role = channel.getRoles().where().equalTo("name", ChannelMethods.Roles.SUBSCRIBER.name).findFirst();
                    } else {
                        role = channel.getRoles().where().equalTo("name", ChannelMethods.Roles.MEMBER.name).findFirst();
                    }
                    if (role != null) {
                        if (role.getAccountIds().where().equalTo("value", getAccountId()).findFirst() == null) {
                            role.getAccountIds().add(new RealmStringValue(getAccountId()));
                        }
                    }
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(getLogTag(), "joinChannel: OnSuccess");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(@NonNull Throwable error) {
                Log.e(getLogTag(), "joinChannel: OnError", error);
            }
        });
    }

    /**
     * Returns the Saved chat, activating it locally and on the server when it is inactive.
     */
    public Channel getSavedChannel(){
        Channel select = realm.where(Channel.class).equalTo("type","Saved").findFirst();
        if(select != null && !select.isActive()){
            activateDM(select.getId());
        }
        return select;
    }
    /**
     * Writes a voice message (type 5) under key, copying the recording details into a new session
     * keyed by the message id.
     */
    public void sendVoice(String channelId, CallSession record,String key) {
        if (channelId == null || record == null) {
            return;
        }
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                Channel channel = realm.where(Channel.class).equalTo("id", channelId).findFirst();
                if (channel != null) {
                    ChatManager.updateLastMessageOf(ChatManager.this,realm,channel);
                    ChatMessage message = realm.copyToRealm(new ChatMessage());
                    message.setKey(key);
                    message.setAuthor(getChannelStateOf(ChatManager.this,realm,getAccountId()));
                    message.setChannelId(channel.getChannelId());
                    message.setType(5);
                    final CallSession session = realm.copyToRealmOrUpdate(new CallSession(message.getId()));
                    session.setConversationId(record.getConversationId());
                    session.setFile(record.getFile());
                    session.setFormat(record.getFormat());
                    session.setDuration(record.getDuration());
                    session.setSentCount(record.getSentCount());
                    session.setWaveform(record.getWaveform());
                    message.setVoiceRecord(session);
                    message.setTimeStamp(System.currentTimeMillis());
                    channel.getMessages().add(message);
                    attachMessageOf(ChatManager.this,channel, message);
                    channel.setUpdateTime(System.currentTimeMillis());
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(getLogTag(), "sendVoice: onSuccess");
                flushPendingQueue();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(@NonNull Throwable error) {
                Log.e(getLogTag(), "sendVoice: onError: ", error);
            }
        });
    }
    /**
     * Finds a profile by account id or creates an empty row with a next update time 10 seconds
     * ahead and asks the server for it from the main thread. Needs a write transaction on realm.
     */
    public final AccountProfile getProfile(Realm realm,@NonNull String accountId){
        AccountProfile profile = realm.where(AccountProfile.class).equalTo("accountId",accountId).findFirst();
        if (profile == null) {
            Log.d(TAG, "getProfile: PROFILE_NOT_FOUND " + accountId);
            profile = realm.copyToRealm(new AccountProfile());
            profile.setNextUpdateTime(System.currentTimeMillis() + 10 * 1000);
            profile.setAccountId(accountId);
            AppController.postToMain(()-> WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetProfile, new AccountMethods.Request.GetProfile(new String[]{accountId})));
        }
        return profile;
    }

    /**
     * Shows notifications now when more than 3000 ms have passed since the last pass; otherwise
     * schedules one pass with a delay of 3000 unless one is already scheduled. Example: a call 1 s
     * after a pass sets isSyncing, and a second call 1 s later does nothing.
     */
    public void refreshWithThrottle() {
        if ((System.currentTimeMillis() - lastSyncTime) > 3000 && !isSyncing) {
            showNotifications();
        } else if (!isSyncing) {
            isSyncing = true;
            executor.postRunnable(()-> finishSync(),3000);
        }
    }

    /**
     * Executor worker that links the chat's pending message into its list and makes it the last
     * message, once.
     */
    public void addPendingMessage(String channelId) {
        executor.post(() -> {
            Realm r = Realm.getDefaultInstance();
            r.beginTransaction();

            Channel channel = r.where(Channel.class).equalTo("id", channelId).findFirst();

            if (channel != null) {
                if (channel.getPendingMessage() != null && !channel.getMessages().contains(channel.getPendingMessage())) {
                    channel.getMessages().add(channel.getPendingMessage());
                    channel.setLastMessage(channel.getPendingMessage());
                }
            }

            r.commitTransaction();
            r.close();
        });
    }

    /**
     * Adds a date separator for today when the newest message is from an earlier day and no
     * separator for today exists. An empty chat counts its newest time as 1, so the first message
     * of a new chat also gets one.
     */
    public final void addDateSeparator(Realm realm,Channel chat) {
        // Writing into a chat reactivates it.
        ensureChannelLoaded(chat);
        long latestTime = 1L;
        if (chat.getMessages().size() > 0) {
            latestTime = chat.getMessages().sort("timeStamp",Sort.DESCENDING).first().getTimeStamp();
        }

        if (DateTimeUtils.daysBetween(latestTime, System.currentTimeMillis()) > 0) {
            boolean addNew = true;
            for (ChatMessage msg: chat.getMessages().where().equalTo("type",1000).findAll().sort("timeStamp", Sort.DESCENDING)) {
                if (DateTimeUtils.daysBetween(msg.getTimeStamp(), System.currentTimeMillis()) == 0) {
                    addNew = false;
                    break;
                }
            }
            if (addNew) {
                ChatMessage message = realm.copyToRealm(new ChatMessage());
                message.setTimeStamp(System.currentTimeMillis());
                message.setType(1000);
                message.setAuthor(getProfile(realm,getAccountId()));

                message.setChannelId(chat.getChannelId());
                chat.getMessages().add(message);
            }
        }
    }
    /**
     * Only the second slot is filled: the count of messages from others that are not read (status
     * 3) and not type 110, over active chats the account was not kicked from; the first slot stays
     * 0.
     */
    public int[] countUnreadMessages() {
        int[] counts = new int[2];
        RealmResults<Channel> channels = realm.where(Channel.class).notEqualTo("messages.status", 3).equalTo("kicked", false).equalTo("active", true).notEqualTo("messages.author.accountId", getAccountId()).findAll();
        for (Channel chat: channels) {
            RealmResults<ChatMessage> messages = chat.getAllMessages().where().notEqualTo("status", 3).notEqualTo("type", 110).beginGroup().notEqualTo("author.accountId", getAccountId()).endGroup().findAll();
            counts[1] += messages.size();
        }
        return counts;
    }

    /**
     * Executor worker for a downloaded avatar. Type 121 is a profile avatar found by its id; type
     * 131 a chat avatar found by local id. isSmall picks the small or the full path.
     */
    public void onAvatarDownloaded(int fileType, String key, File file,boolean isSmall) {
        executor.post(()-> {
            Realm r = Realm.getDefaultInstance();
            r.beginTransaction();
            if (fileType == 121) {
                String path = file.getAbsolutePath();

                AccountProfile profile = r.where(AccountProfile.class).equalTo("id",key).findFirst();
                if(profile != null){
                    if(isSmall) {
                        profile.setSmallAvatar(path);
                    }else {
                        profile.setAvatar(path);
                    }
                    if(profile.getAccountId() != null) {
                        Channel channel = r.where(Channel.class).equalTo("type", "DM").equalTo("owner.accountId", profile.getAccountId()).findFirst();
                        if (channel != null) {
                            channel.setUpdateTime(channel.getUpdateTime()+1);
                        }
                        // For the own account, the stored own-profile record is rewritten with its
                        // own value and ownAvatarUpdated is posted.
                        if(profile.getAccountId().equals(getAccountId())){
                            ProfileRecord2 privatePackage = r.where(ProfileRecord2.class).findFirst();
                            if (privatePackage != null) {
                                privatePackage.setProfile(privatePackage.getProfile());
                            }
                            AppController.postToMain(() -> {
                                NotificationCenter.getInstance().postNotification(NotificationCenter.ownAvatarUpdated);
                            });
                        }
                    }
                    if (profile.getRecords().size() > 0) {
                        ChatRoom room = ((ChatRecord) profile.getRecords().first()).getRooms().where().equalTo("accountIds.value", profile.getAccountId()).findFirst();
                        if (room != null) {
                            String roomId = room.getRoomId();
                            AppController.postToMain(() -> {
                                NotificationCenter.getInstance().postNotification(NotificationCenter.roomAvatarUpdated,roomId);
                            });
                        }
                    }
                }
            } else if (fileType == 131) {
                Channel chat = r.where(Channel.class).equalTo("id",key).findFirst();
                if (chat != null) {
                    if (isSmall) {
                        chat.setSmallAvatar(file.getAbsolutePath());
                    } else {
                        chat.setAvatar(file.getAbsolutePath());
                    }
                }
            }
            r.commitTransaction();
            r.close();
            Log.d(TAG, "avatarDownloaded:");
        });

    }

    /**
     * Only key 121, the profile avatar, is handled: the new avatar URL goes to the server and the
     * reply is applied on the executor. Success stores the URL; failure drops the local avatar
     * paths and downloads the small version of the URL still stored.
     */
    public void updateProfile(int key,String localId, String value){
        if(key == 121){
            AccountMethods.Request.SetProfile request = new AccountMethods.Request.SetProfile(null,null,null,value);
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestSetProfile, request, (result)-> executor.post(() -> {
                Realm r = Realm.getDefaultInstance();
                r.beginTransaction();

                AccountProfile profile = r.where(AccountProfile.class).equalTo("id",localId).findFirst();
                if(profile != null){
                    if (result instanceof AccountMethods.Request.SetProfile.Result) {
                        profile.setAvatarUrl(value);
                        ProfileRecord2 privatePackage = r.where(ProfileRecord2.class).findFirst();
                        if (privatePackage != null) {
                            privatePackage.setProfile(privatePackage.getProfile());
                        }
                    } else {
                        profile.setAvatar(null);
                        profile.setSmallAvatar(null);
                        if (profile.getAvatarUrl() != null) {
                            String uri = profile.getAvatarUrl();
                            String appId = profile.getId();
                            AppController.postToMain(() -> FileTransferManager.getInstance().downloadFromUrl(uri, appId, null, key, "/small", false,true));
                        }
                    }
                }

                r.commitTransaction();
                r.close();
            }));
        }
    }

    /**
     * Fetches a message's reactions and replaces the stored list on the executor: one row per
     * emoji with its count, then the own account's reactions are marked. localId is the server
     * message id here.
     */
    public void loadReactions(String localId,String chatId){
        AppController.postToMain(() -> WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetReactions, new MessageMethods.Request.GetReactions(localId, chatId, true),(result)-> {
            if(result instanceof MessageMethods.Request.GetReactions.Result){
                MessageMethods.Request.GetReactions.Result hashMap = (MessageMethods.Request.GetReactions.Result) result;
                executor.post(()-> {
                    Realm r = Realm.getDefaultInstance();

                    r.beginTransaction();

                    ChatMessage message = r.where(ChatMessage.class).equalTo("messageId",localId).findFirst();
                    if(message != null){
                        message.getReactions().clear();
                        if(hashMap.counts != null) {
                            for (String key : hashMap.counts.keySet()) {
                                IdentifiedItem _r = r.copyToRealm(new IdentifiedItem(key));
                                _r.setCount(hashMap.counts.get(key));
                                message.getReactions().add(_r);
                            }

                            for (MessageMethods.Reaction reaction : hashMap.reactions) {
                                IdentifiedItem aReaction = message.getReactions().where().equalTo("emoji", reaction.reaction).findFirst();
                                if (aReaction != null) {
                                    aReaction.setMine(true);
                                }
                            }
                        }
                    }

                    r.commitTransaction();
                    r.close();
                });

            }
        }));
    }

    /**
     * localId is the local row id, so the reply's localId finds the row again in applySendResult;
     * entities are null when the message has none.
     */
    public final MessageMethods.Request.SendMessage buildSendMessage(ChatMessage message, MessageMethods.MessageMedia media) {
        MessageMethods.Request.SendMessage request = new MessageMethods.Request.SendMessage(message.getChannelId(), message.getType(), message.getText(),
                media);
        request.localId = message.getId();
        request.replyMessageId = message.getReplyMessageId();
        request.entities = message.getEntities().size() > 0 ? toMessageEntities(message.getEntities()) : null;
        return request;
    }

    /**
     * Applies a send reply inside the caller's transaction: the server id is stored, the local
     * time is replaced by the server's only when they differ by 1000 or more, the day's separator
     * is kept before the message, status becomes 1 and messages from others up to it are marked
     * read. Example: local 10000 and server 10400 keep 10000; server 11500 replaces it.
     */
    public final void applySendResult(Realm realm, MessageMethods.Request.SendMessage.Result result) {
        ChatMessage message = realm.where(ChatMessage.class).equalTo("id", result.localId).findFirst();
        if (message != null) {
            message.setMessageId(result.id);
            long createdAt = (long) result.createdAt.doubleValue();
            if (Math.abs(message.getTimeStamp() - createdAt) >= 1000L) {
                message.setTimeStamp(createdAt);
            }
            Channel channel = realm.where(Channel.class).equalTo("messages.id", result.localId).findFirst();
            if (channel != null) {
                ChatMessage lastMessage = channel.getMessages().sort("timeStamp", Sort.ASCENDING).last();
                RealmResults<ChatMessage> separators = channel.getMessages().where().equalTo("type", 1000).sort("timeStamp", Sort.DESCENDING).findAll();
                // Keep the same day's date separator before the sent message
                if (separators.size() > 0) {
                    for (ChatMessage separator : separators) {
                        if (DateTimeUtils.daysBetween(message.getTimeStamp(), separator.getTimeStamp()) == 0L) {
                            if (separator.getTimeStamp() >= message.getTimeStamp()) {
                                separator.setTimeStamp(message.getTimeStamp() - 1L);
                            }
                            break;
                        }
                    }
                }
                message.setStatus(1);
                updateMessageStatuses(channel, message.getTimeStamp(), 3, true);
                // When the newest message of the chat is the own account's, its bubble state goes
                // to the UI through messageSent.
                if (lastMessage != null && currentAccountId.equals(lastMessage.getAuthor().getAccountId())) {
                    String lastMessageId = lastMessage.getId();
                    ChatMessageView.BubbleState info = bubbleStateOf(channel.getMessages().sort("timeStamp", Sort.ASCENDING), lastMessage);
                    AppController.postToMain(() -> NotificationCenter.getInstance().postNotification(NotificationCenter.messageSent, lastMessageId, info));
                }
            }
        }
    }

    /**
     * Keeps a message's link preview in step with its type-6 entity: without one, any stored
     * reference is deleted; with one whose reference id differs from the stored one, a preview is
     * requested when online and not already in flight. Messages without entities are left alone.
     */
    public final void checkMentionRequest(ChatMessage message) {
        if (message.getEntities().size() > 0) {
            LinkItem mentionEntity = message.getEntities().where().equalTo("type", 6).findFirst();
            if (null == mentionEntity) {
                if (null != message.getSession() && null != message.getSession().getReference()) {
                    message.getSession().getReference().deleteFromRealm();
                    message.getSession().setReference(null);
                }
            } else {
                if (null == message.getSession() || null == message.getSession().getReference() || !mentionEntity.getReferenceId().equals(message.getSession().getReference().getId())) {
                    if (WebSocketClient.connected) {
                        String requestId = mentionEntity.getValue();
                        if (!WebSocketProtocol.requests.containsKey(requestId)) {
                            String id = message.getId();
                            retryRequest(requestId, mentionEntity.getReferenceId(), id);
                        }
                    }
                }
            }
        }
    }

    // Keeps only the channel's last message and loads the history before it.
    public final void resetToLastMessage(Channel channel) {
        // The last message is unlinked before the rest are deleted, so it survives; read and
        // delivered times are set to it and the 50 messages before it are requested.
        try {
            if (channel.isValid() && channel.getMessages().isValid() && null != channel.getLastMessage()) {
                ChatMessage message = channel.getLastMessage();
                channel.getMessages().remove(message);
                channel.getMessages().deleteAllFromRealm();
                channel.getMessages().add(message);
                channel.setLastMessage(null);
                channel.setMyReadTime(message.getTimeStamp());
                channel.setMyDeliveredTime(message.getTimeStamp());
                channel.setLastMessageId(message.getMessageId());
                loadMessagesBefore(channel.getChannelId(), message.getMessageId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restyles the bubbles next to a message just added to the channel's list, then puts it first
     * in that list when no message of the channel is newer, as the chat list row previews the
     * first one.
     */
    public final void updateChannelPreview(Channel channel, ChatMessage message) {
        updateTopMessage(channel, message);
        // count 0 means no message is newer; remove returns false when the message is not in the
        // list, and then nothing moves. Example: a message written now goes to index 0, one from
        // earlier stays where it was.
        if (channel.getMessages().where().greaterThan("timeStamp", message.getTimeStamp()).count() == 0 && channel.getMessages().remove(message)) {
            channel.getMessages().add(0, message);
        }
    }

    /**
     * After a message joins the list, tells the UI to restyle its closest earlier and later
     * neighbours from the same author among content and call messages. Skipped at index 0 or for a
     * message without an author; errors are logged.
     */
    public final void updateTopMessage(Channel channel, ChatMessage message) {
        try {
            int index = channel.getMessages().indexOf(message);
            if (index > 0 && null != message.getAuthor()) {
                ChatMessage previous = channel.getMessages().where()
                        .beginGroup().lessThan("type", 11).or().equalTo("type", 200).endGroup()
                        .lessThan("timeStamp", message.getTimeStamp())
                        .isNotNull("author")
                        .sort("timeStamp", Sort.DESCENDING)
                        .findFirst();
                if (null != previous && message.getAuthor().getAccountId().equals(previous.getAuthor().getAccountId())) {
                    String previousId = previous.getId();
                    ChatMessageView.BubbleState state = bubbleStateOf(channel.getMessages().sort("timeStamp", Sort.ASCENDING), previous);
                    AppController.postToMain(() -> NotificationCenter.getInstance().postNotification(NotificationCenter.bubbleStateChanged, previousId, state));
                }
                if (channel.getMessages().size() > index) {
                    RealmQuery<ChatMessage> query = channel.getMessages().where()
                            .beginGroup().lessThan("type", 11).or().equalTo("type", 200).endGroup()
                            .greaterThan("timeStamp", message.getTimeStamp())
                            .isNotNull("author");
                    Sort sort = Sort.ASCENDING;
                    ChatMessage next = query.sort("timeStamp", sort).findFirst();
                    if (null != next && message.getAuthor().getAccountId().equals(next.getAuthor().getAccountId())) {
                        String nextId = next.getId();
                        ChatMessageView.BubbleState state = bubbleStateOf(channel.getMessages().sort("timeStamp", sort), next);
                        AppController.postToMain(() -> NotificationCenter.getInstance().postNotification(NotificationCenter.bubbleStateChanged, nextId, state));
                    }
                }
            } else {
                Log.d(TAG, "updateTopMessage:wrong index " + index);
            }
        } catch (Exception e) {
            Log.e(TAG, "updateTopMessage: " + e.getMessage());
        }
    }

    public ArrayList<LinkItem> parseMentions(Realm realm, Channel channel, String text, List<MessageMethods.MessageEntity> entities) {
        if (realm == null) {
            // Without a realm the field's instance is used, which ties the call to that field's
            // thread.
            realm = this.realm;
        }
        ArrayList<LinkItem> mentions = new ArrayList<>();
        for (MessageMethods.MessageEntity entity : entities) {
            if (text.length() > entity.start.intValue() && text.length() >= entity.end.intValue()
                    && entity.mention.equals(text.substring(entity.start.intValue(), entity.end.intValue()))) {
                mentions.add(fromMessageEntity(entity));
            }
        }
        int start = -1;
        while (true) {
            start = text.indexOf("@", start + 1);
            if (start == -1) {
                return mentions;
            }
            int end = text.indexOf(" ", start);
            if (end == -1) {
                end = text.length();
            }
            if (end + 1 > start) {
                String word = text.substring(start, end);
                if (!hasEntityAt(start, end, entities)) {
                    AccountProfile profile = realm.where(AccountProfile.class).equalTo("userName", word.substring(1)).findFirst();
                    if (null != profile) {
                        mentions.add(new LinkItem(profile.getAccountId(), 1, start, end));
                    } else if (null != channel.getTags().where().equalTo("name", word).findFirst()) {
                        mentions.add(new LinkItem(word, 2, start, end));
                    }
                }
            }
            // start moves one place here and one more in indexOf, so the next search begins two
            // places after this "@".
            start++;
        }
    }

    /**
     * Writes only when the value changes.
     */
    public void updateMessageProgressStatus(final String messageId, final int progressStatus) {
        executor.post(() -> {
            Realm _realm = Realm.getDefaultInstance();
            _realm.beginTransaction();
            ChatMessage message = _realm.where(ChatMessage.class).equalTo("id", messageId).findFirst();
            if (null != message && message.getProgressStatus() != progressStatus)
                message.setProgressStatus(progressStatus);
            _realm.commitTransaction();
            _realm.close();
            Log.d(TAG, "updateMessageProgressStatus: OnSuccess");
        });
    }

    /**
     * Async clear by local id: a positive timeStamp deletes messages at or before it, 0 or less
     * deletes all. Example: 5000 deletes a message at 5000 and keeps one at 5001.
     */
    public void clearChannel(final String localId, final long timeStamp) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm _realm) {
                Channel channel = _realm.where(Channel.class).equalTo("id", localId).findFirst();
                if (null != channel && channel.getMessages().size() > 0) {
                    if (timeStamp > 0) {
                        channel.getMessages().where().lessThanOrEqualTo("timeStamp", timeStamp).findAll().deleteAllFromRealm();
                    } else
                        channel.getMessages().deleteAllFromRealm();
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(getLogTag(), "clearChannel: OnSuccess");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(getLogTag(), "clearChannel: OnError", error);
            }
        });
    }

    /**
     * Moves requestMessage to the main thread for callers on the executor.
     */
    public final void requestMessageOnMain(final String channelId, final String messageId, final int status, final boolean isOwn) {
        AppController.postToMain(() -> requestMessage(channelId, messageId, status, isOwn));
    }

    /**
     * Turns a message found by server id into an SMS entry (type 10) and stores text in its
     * session's record, creating both when missing.
     */
    public void updateMessageText(final String messageId, final String text) {
        executor.post(() -> {
            Realm _realm = Realm.getDefaultInstance();
            _realm.beginTransaction();
            ChatMessage message = _realm.where(ChatMessage.class).equalTo("messageId", messageId).findFirst();
            if (null != message) {
                message.setType(10);
                CallSession info = message.getSession();
                if (info == null) {
                    info = _realm.copyToRealm(new CallSession(message.getId()));
                    message.setMedia(info);
                }
                ProfileRecord profileRecord = info.getProfileRecord();
                if (profileRecord == null) {
                    profileRecord = _realm.copyToRealm(new ProfileRecord());
                    info.setProfileRecord(profileRecord);
                }
                profileRecord.setText(text);
            }
            _realm.commitTransaction();
            _realm.close();
        });
    }

    /** Gives status to the others' (isMine) or own messages up to timeStamp; a read message never goes back to delivered. */
    public final void updateMessageStatuses(Channel channel, long timeStamp, int status, boolean isMine) {
        // isMine true selects messages from others, false the own ones; only those with a server
        // id up to timeStamp, date separators excluded.
        RealmResults<ChatMessage> messageRealmResults;
        if (isMine)
            messageRealmResults = channel.getMessages().where().isNotNull("messageId").notEqualTo("author.accountId", getAccountId())
                    .notEqualTo("type", 1000).notEqualTo("status", status).notEqualTo("status", 3)
                    .lessThanOrEqualTo("timeStamp", timeStamp)
                    .sort("timeStamp", Sort.ASCENDING)
                    .findAll();
        else
            messageRealmResults = channel.getMessages().where()
                    .isNotNull("messageId").equalTo("author.accountId", getAccountId())
                    .notEqualTo("type", 1000).notEqualTo("status", status).notEqualTo("status", 3)
                    .lessThanOrEqualTo("timeStamp", timeStamp)
                    .sort("timeStamp", Sort.ASCENDING)
                    .findAll();
        // _timeStamp ends as the newest changed message's time, 0 when none changed, and the
        // chosen channel marker only moves forward. Example: rows at 100 and 200 set to status 3
        // raise the read time to 200 if it was lower.
        long _timeStamp = 0;
        for (ChatMessage messageRecord : messageRealmResults) {
            messageRecord.setStatus(status);
            _timeStamp = messageRecord.getTimeStamp();
        }
        if (status == 3) {
            if (isMine) {
                if (channel.getMyReadTime() < _timeStamp)
                    channel.setMyReadTime(_timeStamp);
            } else {
                if (channel.getPeerReadTime() < _timeStamp)
                    channel.setPeerReadTime(_timeStamp);
            }
        } else {
            if (isMine) {
                if (channel.getMyDeliveredTime() < _timeStamp)
                    channel.setMyDeliveredTime(_timeStamp);
            } else {
                if (channel.getPeerDeliveredTime() < _timeStamp)
                    channel.setPeerDeliveredTime(_timeStamp);
            }
        }
    }

    /**
     * Saves a created chat through saveChannel and, after commit, hands its local id to delegate
     * and flushes the queue.
     */
    public void createNewChannel(ChannelMethods.Request.CreateChannel.Result result, ChatActivity.InputDelegate delegate) {
        if (result == null) return;
        final String[] newChannelId = {null};
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm _realm) {
                Channel channel = saveChannelOf(ChatManager.this, _realm, result);
                newChannelId[0] = channel.getId();
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(getLogTag(), "createNewChannel: success");
                if (null != delegate)
                    delegate.accept(newChannelId[0]);
                ChatManager.this.flushPendingQueue();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(getLogTag(), "channelCreated: OnError", error);
            }
        });
    }

    /**
     * The first argument is the local chat id passed on to updateMessageStatusSeen.
     */
    public void updateMessageStatusSeenAsync(final String messageId, final long timeStamp) {
        executor.post(() -> updateMessageStatusSeen(messageId, timeStamp));
    }

    /**
     * Finds or creates the chat with accountId (Saved for the own account, DM otherwise),
     * activates it and sets the owner; sendNewChatsAndMessages creates it on the server later.
     * delegate gets the local id, or null when accountId is null.
     */
    public void createNewDM(final String accountId, ChatActivity.InputDelegate delegate) {
        final String[] newChannelId = {null};
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm _realm) {
                if (accountId != null) {
                    String type;
                    if (accountId.equals(getAccountId()))
                        type = "Saved";
                    else
                        type = "DM";
                    Channel channel = _realm.where(Channel.class).equalTo("type", type).equalTo("owner.accountId", accountId).findFirst();
                    if (channel == null) {
                        channel = _realm.copyToRealm(new Channel());
                    }
                    newChannelId[0] = channel.getId();
                    channel.setActive(true);
                    channel.setType(type);
                    channel.setOwner(getChannelStateOf(ChatManager.this, _realm, accountId));
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(getLogTag(), "createNewDM: success");
                ChatManager.this.flushPendingQueue();
                if (null != delegate)
                    delegate.accept(newChannelId[0]);
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(getLogTag(), "createNewDM: error : ", error);
            }
        });
    }

    /**
     * Counts unread messages from others across active chats, updates the badge, posts
     * unreadCountChanged and cancels notifications left with nothing unread. It reads the realm
     * field, so it runs where refreshChatList is called.
     */
    public final void updateUnreadCount() {
        int count = 0;
        RealmResults<Channel> channels = realm.where(Channel.class)
                .equalTo("messages.status", 2)
                .notEqualTo("messages.author.accountId", getAccountId())
                .equalTo("kicked", false).equalTo("active", true)
                .findAll();
        for (Channel channel : channels) {
            count += channel.getMessageResults().where()
                    .notEqualTo("status", 3)
                    .beginGroup().notEqualTo("author.accountId", getAccountId())
                    .endGroup().findAll().size();
        }
        AppNotificationManager.getInstance().updateBadge(count);
        AppController.postToMain(() -> NotificationCenter.getInstance().postNotification(NotificationCenter.unreadCountChanged));
        cancelEmptyNotifications();
    }

    /**
     * From Android M on and when logged in, rebuilds the dynamic shortcuts on realmQueue from the
     * first three chats in list order.
     */
    public void createShortCuts(Context context) {
        if (!AppController.getInstance().isLoggedIn() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        AppController.realmQueue.post(() -> {
            Log.d(TAG, "createShortCuts: ");
            Realm _realm = Realm.getDefaultInstance();
            RealmResults<Channel> channels = _realm.where(Channel.class)
                    .equalTo("kicked", false).equalTo("active", true).beginGroup()
                    .contains("recipients.accountId", getAccountId()).or()
                    .in("type", new String[]{"DM", "Saved"}).endGroup()
                    .sort("pinned", Sort.DESCENDING, "timeStamp", Sort.DESCENDING).findAll();
            List<ShortcutInfoCompat> infoCompats = new ArrayList<>();
            for (Channel channel : channels) {
                Intent openIntent = new Intent(Intent.ACTION_SEND);
                String channelType = channel.getType();
                String id = channel.getId();
                String title = null;
                String key = null;
                IconCompat logo = null;
                // Saved uses a built-in icon, a DM the partner's name and avatar key, other chats
                // their title and avatar or colour key; a shortcut still without an icon falls
                // back to the default avatar.
                if ("Saved".equals(channelType)) {
                    title = AppController.getStringRes(R.string.saved_messages);
                    Bitmap bitmap = ImageUtils.drawableToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_saved_messages, null));
                    if (null != bitmap) logo = IconCompat.createWithBitmap(bitmap);
                } else if ("DM".equals(channelType)) {
                    AccountProfile profile = channel.getOwner();
                    if (null != profile) {
                        title = profile.getDisplayName(false);
                        key = profile.getAvatarKey();
                    }
                    if (TextUtils.isEmpty(title)) title = AppController.getStringRes(R.string.new_chat);
                } else {
                    title = channel.getTitle();
                    if (null == title) {
                        if (channel.getType().equals("Broadcast"))
                            title = AppController.getStringRes(R.string.channel);
                        else
                            title = AppController.getStringRes(R.string.group);
                    }
                    key = channel.getAvatarKey();
                    if (null == key) key = channel.getColorKey();
                }
                openIntent.putExtra("EXTRA_LOCAL_CHANNEL_ID", id);
                if (null == logo) {
                    if (key != null)
                        logo = IconCompat.createWithBitmap(ImageUtils.getContactAvatar(key, title));
                    if (logo == null) {
                        logo = IconCompat.createWithBitmap(ImageUtils.createCircleAvatar(AppController.getInstance()
                                , BitmapFactory.decodeResource(AppController.getInstance().getResources(), R.drawable.ic_avatar)));
                    }
                }

                ShortcutInfoCompat openChat = new ShortcutInfoCompat.Builder(context, id)
                        .setShortLabel(title).setLongLabel(title)
                        .setIcon(logo)
                        .setIntent(openIntent).build();

                infoCompats.add(openChat);
                if (infoCompats.size() == 3) break;
            }
            ShortcutManagerCompat.removeAllDynamicShortcuts(context);
            ShortcutManagerCompat.addDynamicShortcuts(context, infoCompats);
            _realm.close();
        });
    }

    /**
     * Loads a map snapshot once per message and stores the file path on the message's session,
     * also setting the message's updated time.
     */
    public void loadLocationSnapshot(Activity activity, FrameLayout snapshotView
            , final String messageId, final String uri, double lat, double lng) {
        if (pendingIds.contains(messageId)) return;
        pendingIds.add(messageId);
        LocationMapHelper.getInstance(activity).loadMapSnapshot(snapshotView, lat, lng, uri
                , file -> {
                    if (null != file && file.exists())
                        executor.post(() -> {
                            Realm _realm = Realm.getDefaultInstance();
                            _realm.beginTransaction();
                            CallSession info = _realm.where(CallSession.class).equalTo("detailId", messageId).findFirst();
                            if (info != null) {
                                info.setFilePath(file.getAbsolutePath());
                                ChatMessage message = _realm.where(ChatMessage.class).equalTo("id", messageId).findFirst();
                                if (null != message) {
                                    message.setUpdatedAt(message.getTimeStamp());
                                }
                            }
                            _realm.commitTransaction();
                            _realm.close();
                        });
                }
        );
    }

    /**
     * Deletes every chat with its messages and tags, then asks the server for all channels again
     * when connected.
     */
    public void deleteAllChats() {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm _realm) {
                RealmResults<Channel> channels = _realm.where(Channel.class).findAll();
                for (Channel channel : channels) {
                    channel.getMessages().deleteAllFromRealm();
                    channel.getTags().deleteAllFromRealm();
                    channel.deleteFromRealm();
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(getLogTag(), "onSuccess: deleteAllChats ");
                if (WebSocketClient.connected)
                    AppController.postToMain(() -> {
                        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetAllChannels, new ChannelMethods.Request.GetAllChannels());
                    });
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.d(getLogTag(), "onError: deleteAllChats");
            }
        });
    }

    /**
     * A chat without a server id is deleted locally; otherwise the server is asked to leave and
     * its reply decides.
     */
    public void deleteChannel(final String localId, final String remoteId) {
        Log.e(TAG, "deleteChannel: " + remoteId);
        if (remoteId == null) {
            deleteChat(localId);
            return;
        }
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestLeaveChannel, new ChannelMethods.Request.LeaveChannel(remoteId)
                , (object) -> {
                    handleLeaveChannelResult(remoteId, localId, object);
                });
    }

    /**
     * Deletes a chat by local id: its messages go, its notification is cancelled, and a permanent
     * chat is only deactivated while others are deleted.
     */
    public void deleteChat(final String localId) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm _realm) {
                Channel channel = _realm.where(Channel.class).equalTo("id", localId).findFirst();
                if (null != channel) {
                    if (channel.getMessages().size() > 0)
                        channel.getMessages().deleteAllFromRealm();
                    AppNotificationManager.getInstance().cancelChatNotification(localId);
                    if (channel.isPermanent())
                        channel.setActive(false);
                    else
                        channel.deleteFromRealm();
                }
            }
        }, new Realm.Transaction.OnSuccess() {

            private void refreshChats() {
                refreshChatListOf(ChatManager.this);
            }

            @Override
            public void onSuccess() {
                AppController.postToMain(this::refreshChats);
                Log.d(getLogTag(), "deleteChat: OnSuccess");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(getLogTag(), "deleteChat: OnError", error);
            }
        });
    }

    /**
     * Executor worker: raises the chat's revision and turns the message, found by server id, into
     * a deleted placeholder with delivery state 2.
     */
    public void markMessageError(final String remoteChannelId, final String messageId, boolean pendingMessage) {
        if (null == getAccountId()) return;
        executor.post(() -> {
            Realm _realm = Realm.getDefaultInstance();
            _realm.beginTransaction();
            Channel channel = _realm.where(Channel.class).equalTo("channelId", remoteChannelId).findFirst();
            if (null != channel) {
                channel.setRevision(channel.getRevision() + 1);
                ChatMessage message = channel.getMessages().where().equalTo("messageId", messageId).findFirst();
                if (message != null) {
                    message.setDeliveryState(2);
                    message.setType(1003);
                }
            }
            _realm.commitTransaction();
            _realm.close();
        });
    }

    /**
     * Moves a bundle reply onto the executor.
     */
    public void onBundleSentAsync(MessageMethods.Request.BundleMessage.Result result) {
        executor.post(() -> onBundleSent(result));
    }

    public long getDefaultLastSync() {
        return 0;
    }

    public void onChannelUpdated(String channelId, String lastMessageRemoteId) {
    }

    /**
     * True for 2, 3, 4, 5, 9 and 11; && binds tighter than ||, so the range test covers 2 to 5.
     */
    public final boolean isMediaType(int type) {
        return type == 9 || type == 11 || type > 1 && type < 6;
    }

    /**
     * Drops the local chat once its channel is left or deleted on the server.
     */
    private void removePendingChannel(String localId) {
        deleteChat(localId);
    }

    /**
     * A chat that gets a new message shows in the chat list again.
     */
    private void ensureChannelLoaded(Channel channel) {
        if (!channel.isActive()) channel.setActive(true);
    }

    /**
     * Tells the chat list to reload.
     */
    public void refreshChatList() {
        // Posts to NotificationCenter and, through updateUnreadCount, reads the realm field, so it
        // runs on that field's thread.
        NotificationCenter.getInstance().postNotification(NotificationCenter.chatListChanged, 0);
        updateUnreadCount();
    }

    /**
     * Queues the full download of one message's attachment, asked for by the user; state 1 while
     * it loads.
     */
    public void downloadFile(String messageId, int fileType) {
        // fileType also decides the sixth download argument, which is true for every type except
        // 2.
        executor.post(() -> {
            Realm r = Realm.getDefaultInstance();
            r.beginTransaction();
            ChatMessage m = r.where(ChatMessage.class).equalTo("id", messageId).findFirst();
            if (m != null && m.getAttachment() != null && m.getAttachment().getSubtitle() != null) {
                m.setState(1);
                FileTransferManager.getInstance().downloadFromUrl(m.getAttachment().getSubtitle(), messageId, ViewUtils.getExtensionForMimeType(m.getAttachment().getSummary()), fileType, null, fileType != 2, false);
            }
            r.commitTransaction();
            r.close();
        });
    }

    /**
     * Applies a deletion the server has confirmed to the message with this server id, as
     * deleteMessageLocal does.
     */
    public void deleteMessage(String channelId, String messageId, boolean toAll) {
        // messageId is the server id; the row's local id goes to deleteMessageLocal.
        ChatMessage message = getMessage(messageId);
        if (message != null) deleteMessageLocal(message.getId(), toAll);
    }

    /**
     * Deletes the call entries (type 200) of one channel from the call history: each goes to the
     * server as an EditMessage request whose three trailing fields are null, as the call history
     * screen sends it, and is deleted here once the server answers with a Result.
     */
    public void deleteCall(String channelId) {
        for (ChatMessage call : realm.where(ChatMessage.class).equalTo("channelId", channelId).equalTo("type", 200).findAll()) {
            final String messageId = call.getMessageId();
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestMessageEdit,
                    new MessageMethods.Request.EditMessage(channelId, messageId, null, null, null), response -> {
                        if (response instanceof MessageMethods.Request.EditMessage.Result) {
                            deleteMessage(channelId, messageId, false);
                        }
                    });
        }
    }

    /**
     * Asks the server for every channel again; WebSocketProtocol saves the reply through
     * saveChannels.
     */
    public void syncChats() {
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetAllChannels, new ChannelMethods.Request.GetAllChannels());
    }

    /**
     * The DM channels whose blacklist holds someone other than this account: the users this
     * account blocked.
     */
    public RealmResults<Channel> getBlockedChannels() {
        return realm.where(Channel.class).equalTo("type", "DM").notEqualTo("blackList.accountId", getAccountId()).findAll();
    }

    /**
     * The summed length of all stored calls (call messages, type 200).
     */
    public long getTotalCallDuration() {
        long total = 0;
        // Only entries with options count.
        for (ChatMessage m : realm.where(ChatMessage.class).equalTo("type", 200).isNotNull("options").findAll()) {
            total += m.getOptions().getCallTime();
        }
        return total;
    }

    /**
     * Sends the recorded audio file at path as a voice message.
     */
    public void sendVoice(String channelId, String path, String key) {
        // Only the file path is set on the session the other sendVoice copies.
        CallSession record = new CallSession();
        record.setFile(path);
        sendVoice(channelId, record, key);
    }
}
