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

/**
 * Singleton reached through getInstance. Each database method opens its own instance, wraps its
 * writes in begin and commit, and closes it.
 */
public class ChatManager {

    public static final String TAG = "gk1";
    public static ChatManager instance;
    public static volatile DispatchQueue executor = new DispatchQueue("chatQueue");
    public final LocalDatabase realm;
    public Map<String, Integer> counters = new HashMap<>();
    public ArrayList<String> pendingIds = new ArrayList<>();
    public static String currentAccountId = null;
    public static long lastSyncTime = 0L;
    public static boolean isSyncing = false;

    public ChatManager(Application app) {
        // Initialize database instance
        realm = LocalDatabase.getInstance();
    }

    private void notifyChannelError(String channelId) {
        removePendingChannel(channelId);
    }

    public static ChatMessageView.BubbleState bubbleStateOf(QueryResults<ChatMessage> messages, ChatMessage message) {

        // Get the message index
        int index = messages.indexOf(message);

        // Create bubble state object
        ChatMessageView.BubbleState state = new ChatMessageView.BubbleState();

        // Check outgoing
        String senderId = message.getSender().getAccountId();
        // currentAccountId has to be set before this is called, because equals is invoked on it
        // directly.
        state.isOutgoing = currentAccountId.equals(senderId);

        // Check grouped
        state.isGrouped = false;

        // Check last in group
        state.isLastInGroup = true;

        // Do the rest only if there is prev message
        if (index > 0) {
            // Get prev message
            ChatMessage prevMessage = messages.get(index - 1);

            // Grouping with the previous message needs the same sender, a non-service message, and
            // a type of 11 or below or exactly 200. Any other type starts a new group.
            state.isGrouped = prevMessage != null && prevMessage.getSender() != null && !prevMessage.isServiceMessage() && senderId.equals(prevMessage.getSender().getAccountId()) && (prevMessage.getType() <= 11 || prevMessage.getType() == 200);

            // This check runs only inside the index > 0 branch, so the message at index 0 always
            // keeps isLastInGroup true. The same holds when indexOf returns -1.
            if ((index + 1) < messages.size()) {
                // Get next message
                ChatMessage nextMessage = messages.get(index + 1);

                // Unlike the previous-message test, this one does not exclude service messages. A
                // following message from the same sender with a groupable type means this one is
                // not last in its group.
                state.isLastInGroup = !(nextMessage != null && nextMessage.getSender() != null && senderId.equals(nextMessage.getSender().getAccountId()) && (nextMessage.getType() <= 11 || nextMessage.getType() == 200));
            }
        }

        return state;
    }

    public static ChatManager getInstance() {
        // instance is read once into a local copy and checked again under the class lock, so only
        // one thread constructs the manager.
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

    private void notifyChannelDeleted(String a) {
        removePendingChannel(a);
    }

    private void deleteChannelLocally(String channelId, String a) {

        try {
            final LocalDatabase realm = LocalDatabase.getInstance();

            realm.beginTransaction();

            Channel channel = realm.where(Channel.class).equalTo("channelId", channelId).findFirst();
            // The deleted notice is posted only when the channel row exists. The list refresh
            // below is posted in either case once commit succeeds.
            if (channel != null) {
                AppController.postToMain(() -> notifyChannelDeleted(a));
            }

            realm.commitTransaction();
            realm.close();

            Log.d(TAG, "deleteChannel: OnSuccess");

            AppController.postToMain(ChatManager.this::refreshChatList);
        } catch (Exception e) {
            Log.e(TAG, "deleteChannel: OnError", e);
        }
    }

    private void saveReceivedMessages(MessageMethods.PublicMessage[] messages, boolean[] a) {
        final LocalDatabase realm = LocalDatabase.getInstance();

        realm.beginTransaction();

        for (MessageMethods.PublicMessage m : messages) {

            // Check top priority notification
            if (!a[0] && m.type != null && isNotifiableType(m.type)) {
                a[0] = true;
            }

            // a[1] becomes true as soon as any message has an author other than the current
            // account. Messages with a null author never set it.
            if (!a[1] && m.author != null && !m.author.equals(currentAccountId)) {
                a[1] = true;
            }

            Channel channel = realm.where(Channel.class).equalTo("channelId", m.channelId).findFirst();

            // An unknown channel gets a placeholder row with synced false, so the message can
            // still be stored in this transaction. The request for the full channel is posted to
            // the main thread and runs only after this method has queued it.
            if (channel == null) {
                // Add get channel request
                AppController.postToMain(() -> WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetChannel, new ChannelMethods.Request.GetChannel(m.channelId)));

                channel = realm.insert(new Channel());
                channel.setSynced(false);
                channel.setChannelId(m.channelId);
            }

            ensureChannelLoaded(channel);

            saveMessage(realm, channel, m, true, true);
        }

        realm.commitTransaction();
        realm.close();

        // The media download and list refresh run after commit, so they see the messages saved
        // above.
        if (a[0]) {
            downloadPendingMedia();
        }

        if (a[1]) {
            refreshWithThrottle();
            AppController.postToMain(this::refreshChatList);
        }
    }

    private void handleBundleResult(WSObjects.WSObject result, ArrayList requests) {
        // Any result other than a bundle result counts as failure. Every local id in the bundle is
        // then marked not sent with -1.
        if (result instanceof MessageMethods.Request.BundleMessage.Result) {
            MessageMethods.Request.BundleMessage.Result response = (MessageMethods.Request.BundleMessage.Result) result;
            applyBundleResult(response);
        } else {
            String[] arr = new String[requests.size()];

            int index = 0;
            // Every element of requests is assumed to be a SendMessage. Anything else fails with a
            // ClassCastException here.
            for (Iterator<MessageMethods.Request.SendMessage> iter = requests.iterator(); iter.hasNext(); ) {
                MessageMethods.Request.SendMessage elem = iter.next();
                arr[index++] = elem.localId;
            }

            markMessagesNotSent(arr, -1);
        }
    }

    private void onBundleResponse(ArrayList requests, WSObjects.WSObject result) {
        AppController.postToMain(() -> handleBundleResult(result, requests));
    }

    /**
     * Returns an empty MessageMedia when the message has no media or its type matches no case.
     * Exactly one field of media is filled per case.
     */
    public static MessageMethods.MessageMedia buildMessageMedia(ChatMessage message) {
        MessageMethods.MessageMedia media = new MessageMethods.MessageMedia();

        if (message.getMedia() != null) {
            CallSession cs = message.getMedia();

            // Types 2 to 11 carry content and 100 to 111 carry channel updates. The same
            // CallSession getters feed different fields in each case, so change each pairing in
            // its own case.
            switch (message.getType()) {
                case 2: {
                    MessageMethods.MediaImage m = new MessageMethods.MediaImage();

                    m.fileId = cs.getSubtitle();
                    m.h = cs.getScore();
                    m.w = cs.getVolume();
                    m.mimeType = cs.getSummary();

                    media.image = m;

                    break;
                }
                case 3: {
                    MessageMethods.MediaVideo m = new MessageMethods.MediaVideo();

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

                    m.label = cs.getDisplayName();
                    m.longitude = cs.getRatio();
                    m.latitude = cs.getLevel();

                    media.location = m;

                    break;
                }
                case 7: {
                    MessageMethods.MediaContact m = new MessageMethods.MediaContact();

                    // accountId comes from the first entry and is null when the list is empty.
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

                    m.fileId = cs.getSubtitle();
                    m.h = cs.getScore();
                    m.w = cs.getVolume();
                    m.mimeType = cs.getSummary();

                    media.sticker = m;

                    break;
                }
                case 9: {
                    MessageMethods.MediaFile m = new MessageMethods.MediaFile();

                    m.fileId = cs.getSubtitle();
                    m.fileName = cs.getDisplayName();
                    m.mimeType = cs.getSummary();
                    m.size = cs.getCapacity();

                    media.file = m;

                    break;
                }
                case 10: {
                    MessageMethods.MediaSMS m = new MessageMethods.MediaSMS();

                    ProfileRecord pr = cs.getAccount();

                    // With no account attached, all four SMS fields stay null.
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

                    // A null caption means a stored file, read through fileId. Otherwise the
                    // subtitle, caption and location hold external URLs.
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
                    m.hasAudio = cs.isOnline();

                    media.gif = m;

                    break;
                }
                case 100: {
                    MessageMethods.ChannelUpdate m = new MessageMethods.ChannelUpdate();

                    media.channel = m;

                    break;
                }
                case 101: {
                    MessageMethods.ChannelUpdate m = new MessageMethods.ChannelUpdate();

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

                    m.title = cs.getDisplayName();

                    media.channel = m;

                    break;
                }
                case 106: {
                    MessageMethods.ChannelUpdate m = new MessageMethods.ChannelUpdate();

                    m.icon = cs.getSubtitle();

                    media.channel = m;

                    break;
                }
                case 107: {
                    MessageMethods.ChannelUpdate m = new MessageMethods.ChannelUpdate();

                    m.pinnedId = cs.getTitle();

                    media.channel = m;

                    break;
                }


                case 108: {
                    MessageMethods.ChannelUpdate m = new MessageMethods.ChannelUpdate();

                    List<String> accounts = new ArrayList<>();
                    // An empty list gives an empty array, not null.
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

    private void updateChannelMessageTime(MessageMethods.Request.GetMessage.Result response, String channelId, boolean isPinned, int a) {
        // The caller guarantees at least one message with a non-null createdAt. The cast truncates
        // toward zero, so 1700.9 becomes 1700.
        long timestamp = (long) response.messages[0].createdAt.doubleValue();

        final LocalDatabase realm = LocalDatabase.getInstance();

        realm.beginTransaction();

        Channel channel = realm.where(Channel.class).equalTo("channelId", channelId).findFirst();
        if (channel != null) {

            // isPinned picks the field pair. a == 3 picks seen/read time, and any other value
            // picks sent/message time.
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

            notifyChannelTimeUpdate(channel, timestamp, a, isPinned);
        }

        realm.commitTransaction();
        realm.close();
    }

    private void sendMessageBundle(String channelId, ArrayList requests) {
        // requests must hold only SendMessage objects, or toArray throws ArrayStoreException. The
        // same list goes to the callback so a failure can mark exactly these ids.
        MessageMethods.Request.BundleMessage request = new MessageMethods.Request.BundleMessage(channelId, (MessageMethods.Request.SendMessage[]) requests.toArray(new MessageMethods.Request.SendMessage[requests.size()]));

        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestBundleMessage, request, (result) -> onBundleResponse(requests, result));
    }

    private void updateFileDownloadStatus(String messageId, File file, int status, boolean description) {
        final LocalDatabase realm = LocalDatabase.getInstance();

        realm.beginTransaction();

        ChatMessage message = realm.where(ChatMessage.class).equalTo("id", messageId).findFirst();
        if (message != null) {
            // Get or create call session entity
            CallSession session = message.getMedia();
            // The media entity is created on demand, so a path can be stored even when the message
            // had no media yet.
            if (session == null) {
                session = realm.insertEntity(new CallSession(messageId));
                message.setMedia(session);
            }

            // When the file is absent, a description download leaves the message status unchanged,
            // and any other download records the status. When the file exists, the status is
            // always recorded.
            if (file == null || !file.exists()) {
                // Set status
                if (!description) {
                    message.setStatus(status);
                }
            } else {
                // Set status
                message.setStatus(status);

                // Set file url
                if (description) {
                    session.updateDescription(file.getAbsolutePath());
                } else {
                    session.updateImageUrl(file.getAbsolutePath());
                    // The cast to int wraps for files longer than Integer.MAX_VALUE bytes.
                    session.updateCapacity((int) file.length());
                }
            }
        }

        realm.commitTransaction();
        realm.close();

        // Continue with pending downloads
        if (status != 2) {
            downloadPendingMedia();
        }

        Log.d(TAG, "fileDownloadedStatus: " + status);
    }

    private void updateFileUploadStatus(String messageId, int status, String url) {
        final LocalDatabase realm = LocalDatabase.getInstance();

        realm.beginTransaction();

        ChatMessage message = realm.where(ChatMessage.class).equalTo("id", messageId).findFirst();

        if (message != null) {
            // Set status
            message.setStatus(status);

            // Set file url
            if (url != null) {
                // Get or create call session entity
                CallSession session = message.getMedia();
                if (session == null) {
                    session = realm.insertEntity(new CallSession(messageId));
                    message.setMedia(session);
                }

                session.updateSubtitle(url);
            }

            message.setUploadState(-1);
        }

        realm.commitTransaction();
        realm.close();

        Log.d(TAG, "fileUploadedStatus");

        // This is posted after commit, so the queue flush reads the updated message.
        AppController.postToMain(ChatManager.this::flushPendingQueue);
    }

    private void handleGetMessageResult(String channelId, boolean isPinned, int a, WSObjects.WSObject result) {
        if (result instanceof MessageMethods.Request.GetMessage.Result) {
            MessageMethods.Request.GetMessage.Result response = (MessageMethods.Request.GetMessage.Result) result;

            // This guard is what makes the messages[0].createdAt read in updateChannelMessageTime
            // valid.
            if (response.messages.length > 0 && response.messages[0].createdAt != null) {
                executor.post(() -> updateChannelMessageTime(response, channelId, isPinned, a));
            }
        }
    }

    private void handleLinkPreview(String s, WSObjects.WSObject result) {
        if (result instanceof SystemMethods.Request.LinkPreview.Result) {
            saveLinkPreview((SystemMethods.Request.LinkPreview.Result) result, s);
        }
    }

    private void handleLeaveChannelResult(String channelId, String a, WSObjects.WSObject result) {
        // Check result or error
        if (result instanceof ChannelMethods.Request.LeaveChannel.Result) {
            // The local delete runs on the chatQueue executor, not on the thread delivering the
            // response.
            executor.post(() -> deleteChannelLocally(channelId, a));
        } else {
            // Any result that is not a LeaveChannel result is cast to WSError. An error id of -1
            // suppresses the error notification.
            WSObjects.WSError error = (WSObjects.WSError) result;
            if (error.id != -1) {
                AppController.postToMain(() -> notifyChannelError(a));
            }
        }
    }

    private void requestLinkPreview(String s, String channelId, String a) {
        // s is what gets sent. The callback gets a, which is the key saveLinkPreview stores the
        // preview under.
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestLinkPreview, new SystemMethods.Request.LinkPreview(s), channelId, (result) -> handleLinkPreview(a, result));
    }

    private void saveFetchedMessages(MessageMethods.Request.GetMessage.Result response, boolean[] a, boolean b) {
        final LocalDatabase realm = LocalDatabase.getInstance();

        realm.beginTransaction();

        for (MessageMethods.PublicMessage m : response.messages) {

            // Only for top priority
            if (!a[0] && isNotifiableType(m.type)) {
                a[0] = true;
            }

            Channel channel = realm.where(Channel.class).equalTo("channelId", m.channelId).findFirst();

            if (channel == null) {
                // Add get channel request
                AppController.postToMain(() -> WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetChannel, new ChannelMethods.Request.GetChannel(m.channelId)));

                channel = realm.insert(new Channel());
                channel.setSynced(false);
                channel.setChannelId(m.channelId);
            }

            // If the fetched message has the same id as the channel's pinned message, the pinned
            // reference is cleared before saveMessage stores the fetched copy.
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

    private void saveChannels(ChannelMethods.Request.GetChannel.Result response) {
        try {
            final LocalDatabase realm = LocalDatabase.getInstance();

            realm.beginTransaction();

            // All channels in the response are written in one transaction. An exception anywhere
            // is only logged.
            for (ChannelMethods.PublicChannel ch : response.channels) {
                saveChannel(realm, ch);
            }

            realm.commitTransaction();
            realm.close();
        } catch (Exception e) {
            Log.e(TAG, "saveGetChannelResult: ", e);
        }
    }

    private void setChannelTimestampFromDouble(String a, double b) {
        // The cast truncates toward zero, so 12.7 becomes 12, and NaN becomes 0.
        setChannelTimestamp(a, (long) b);
    }
}
