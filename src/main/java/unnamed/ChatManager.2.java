package unnamed;
import android.text.TextUtils;
import android.util.Log;
import app.utils.protocols.ChannelMethods;
import app.utils.protocols.MessageMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.WSObjects;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.protocol.WebSocketProtocol;

/**
 * Keeps local chat state in step with the server. Work that writes to the store runs on executor
 * and opens its own instance; results that touch the socket or the chat list are posted to the
 * main thread.
 */
public class ChatManager {

    public static final String TAG;
    public static ChatManager instance;
    public static volatile TaskQueue executor;
    public static String currentAccountId;
    public static long timestamp;
    public static boolean isSyncing;
    public Map<String, Integer> counters = new HashMap<>();
    /**
     * Shared instance used only by the R0 calls below. Methods run on executor open and close
     * their own instance instead of this field.
     */
    public final a00 realm = a00.U0();

    /**
     * Send NEW_DM and NEW_MESSAGES to server
     */
    private void sendNewChatsAndMessages() {
        // Sends create requests for new DM and Saved channels, then sends this account's unsent
        // messages grouped per channel.
        a00 realm = a00.U0();

        realm.beginTransaction();

        try {
            r00<Channel> channels = realm.e1(Channel.class)
                    .H("channelId")
                    .r("active", Boolean.TRUE)
                    .C("type", new String[]{"DM", "Saved"})
                    .X("timeStamp", Sort.ASCENDING)
                    .v();
            Log.d(TAG, "execute: NEW_DMs " + channels.size());
            for (Channel channel : channels) {
                // A channel whose local id is already a key in WebSocketProtocol.requests is
                // skipped, and the same local id goes with the request. A partner and partner
                // account id are required because the request lists both member account ids.
                if (!WebSocketProtocol.requests.containsKey(channel.getId()) && channel.getPartner() != null && channel.getPartner().getAccountId() != null) {
                    ChannelMethods.Request.CreateChannel request =
                            new ChannelMethods.Request.CreateChannel(channel.getType(), new String[]{getAccountId(), channel.getPartner().getAccountId()}, null, null);

                    WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestCreateChannel, request, channel.getId());
                }
            }

            r00<Channel> messages = realm.e1(Channel.class)
                    .b()
                    .G("channelId")
                    .H("messages.messageId")
                    .r("active", Boolean.TRUE)
                    .t("messages.author.accountId", getAccountId())
                    .L("messages.type", 11)
                    .s("messages.status", -1)
                    .p()
                    .X("timeStamp", Sort.ASCENDING)
                    .v();
            for (Channel channel : messages) {
                ArrayList<MessageMethods.Request.SendMessage> list = new ArrayList<>();

                if (!channel.isActive()) {
                    channel.setActive(true);

                    ChannelMethods.Request.ChannelUpdate request = new ChannelMethods.Request.ChannelUpdate(channel.getChannelId());
                    request.isActive = true;
                    WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestChannelUpdate, request);
                }

                r00<ChatMessage> messagesRealmList = channel.getMessages().v()
                        .H("messageId")
                        .t("author.accountId", getAccountId())
                        .L("type", 11)
                        .b()
                        .s("status", -1)
                        .G("channelId")
                        .p()
                        .X("timeStamp", Sort.ASCENDING)
                        .v();

                // Each stored message is copied into a new ChatMessage, and the request is built
                // from that copy. The list is used on the main thread after the instance opened
                // above is closed.
                for (ChatMessage item : messagesRealmList) {
                    ChatMessage message = new ChatMessage(item.getId());
                    message.setCreatedAt(item.getCreatedAt());
                    message.setAuthorId(item.getAuthorId());
                    message.setChannelId(item.getChannelId());
                    message.setText(item.getText());
                    message.setType(item.getType());
                    message.setTimeStamp(item.getTimeStamp());
                    message.setSendStatus(item.getSendStatus());
                    message.getEntities().addAll(item.getEntities());

                    // Type 1 is always queued. Every other type is handled only while the network
                    // is available; offline they are left as they are and picked up by a later
                    // pass.
                    if (message.getType() == 1) {
                        item.setSendStatus(0);
                        list.add(createSendRequest(message, null));
                    } else {
                        CallSession callSession = item.getCallSession();

                        if (ViewUtils.isNetworkAvailable(AppController.getInstance())) {
                            if (callSession != null) {
                                // Kind 3 is sent with its media. The call session and its account
                                // are copied field by field into new objects, so the request holds
                                // no stored object.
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
                                    list.add(createSendRequest(message, media));
                                } else if (item.getKind() != 2) {
                                    // Types 3 and 9 are enqueued with isFileUpload false; every
                                    // other type with true. Sync state 1 marks the message as
                                    // handed to the upload queue.
                                    boolean isFileUpload = !(message.getType() == 3 || message.getType() == 9);

                                    item.setSyncState(1);
                                    FileTransferManager.getInstance().enqueueUpload(callSession.getImageUrl(), item.getId(), message.getType(), isFileUpload);
                                } else if (item.getKind() == 2) {
                                    // Kind 2 gets send status -1 and sync state 0 back, and
                                    // nothing is sent.
                                    item.setSendStatus(-1);
                                    item.setSyncState(0);
                                }
                            }
                        }
                    }
                }
                // Channels with nothing queued send no bundle. The copied list and the plain
                // channel id string are what reach the main thread.
                if (list.size() > 0) {
                    final ArrayList<MessageMethods.Request.SendMessage> messageRequests = new ArrayList<>(list);
                    final String channelId = channel.getChannelId();
                    AppController.postToMain(() -> sendMessageBundle(channelId, messageRequests));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "sendNewChatsAndMessagesToServer: " + e.getMessage());
        }

        realm.p();
        realm.close();
    }

    /**
     * Only the first fetched message is used. An empty result or an unknown channel id changes
     * nothing, but the transaction is still opened and ended.
     */
    private void handleMessageFetched(String channelId, MessageMethods.Request.GetMessage.Result result, boolean pending) {
        a00 realm = a00.U0();

        realm.beginTransaction();

        Channel channel = realm.e1(Channel.class).t("channelId", channelId).x();
        if (result.messages.length > 0 && channel != null) {
            MessageMethods.PublicMessage message = result.messages[0];
            // True when the channel has no last message, or its last message is not older than the
            // fetched one. Example: lastMessageTime 1000 and createdAt 1200 give false, so the
            // message is stored as the pending message and not as the last one.
            boolean serviceMessage = channel.getLastMessage() == null || channel.getLastMessageTime() >= message.createdAt;
            ChatMessage chatMessage = saveMessage(realm, channel, message, !pending && serviceMessage, false);
            // A pending fetch always becomes the last message, whatever its time.
            if (pending) channel.setLastMessage(chatMessage);
            else if (!serviceMessage) channel.setPendingMessage(chatMessage);

            if (shouldNotify(message.type)) downloadPendingMedia();
        }

        realm.p();
        realm.close();
    }

    public static String getLogTag() {
        return TAG;
    }

    public static String getAccountId() {
        // Cached on first use. If the account is still null it stays uncached and is looked up
        // again on the next call. setAccountId replaces the cached value.
        if (currentAccountId == null) currentAccountId = AppController.getInstance().getAccount();
        return currentAccountId;
    }

    public static void refreshChatListOf(ChatManager manager) {
        manager.refreshChatList();
    }

    private void handleGetMessageResult(String channelId, boolean pending, WSObjects.WSObject response) {
        // Responses of any other type are dropped. The store work moves to executor, off the
        // socket callback.
        if (response instanceof MessageMethods.Request.GetMessage.Result) {
            MessageMethods.Request.GetMessage.Result result = (MessageMethods.Request.GetMessage.Result) response;
            executor.post(() -> handleMessageFetched(channelId, result, pending));
        }
    }

    public static AccountProfile getChannelStateOf(ChatManager chatManager, a00 realm, String accountId) {
        return chatManager.getProfile(realm, accountId);
    }

    public static Channel saveChannelOf(ChatManager chatManager, a00 realm, ChannelMethods.PublicChannel value) {
        return chatManager.saveChannel(realm, value);
    }

    private void refreshAfterBundleSent() {
        flushPendingQueue();
        refreshChatList();
    }

    /**
     * Delegates to addDateSeparator.
     */
    public static void updateLastMessageOf(ChatManager chatManager, a00 realm, Channel channel) {
        chatManager.addDateSeparator(realm, channel);
    }

    public static void attachMessageOf(ChatManager chatManager, Channel channel, ChatMessage message) {
        chatManager.attachMessage(channel, message);
    }

    /**
     * Applies every per-message result first, then marks each message keyed in errors with send
     * status 10, the same value markMessagesNotSent uses. Either map may be null. Ids with no
     * stored message are skipped.
     */
    private void onBundleSent(MessageMethods.Request.BundleMessage.Result result) {
        try {
            a00 realm = a00.U0();
            realm.beginTransaction();
            if (result.responses != null) {
                for (MessageMethods.Request.SendMessage.Result response : result.responses) {
                    applySendResult(realm, response);
                }
            }

            if (result.errors != null) {
                for (String key : result.errors.keySet()) {
                    WSObjects.WSError error = result.errors.get(key);

                    ChatMessage message = realm.e1(ChatMessage.class)
                            .t("id", key)
                            .x();

                    if (message != null) message.setSendStatus(10);
                }
            }

            realm.p();
            realm.close();

            // Posted only after the instance is closed, so the refresh comes after the writes. An
            // exception before this line skips the refresh.
            AppController.postToMain(this::refreshAfterBundleSent);
        } catch (Exception e) {
            Log.e(TAG, "messageSent: " + e.getMessage());
        }
    }

    private void finishSync() {
        isSyncing = false;
        showNotifications();
    }

    public static void setAccountId(String id) {
        currentAccountId = id;
    }

    public static void saveMessageOf(ChatManager chatManager, ChatMessage sender) {
        chatManager.persistMessage(sender);
    }

    /**
     * Replaces the message's entities instead of merging them, and sets flag 1. A missing channel
     * or message id leaves everything unchanged.
     */
    private void applyMessageEdit(String channelId, String messageId, String text, ArrayList<LinkItem> ents) {
        a00 realm = a00.U0();
        realm.beginTransaction();
        Channel chat = realm.e1(Channel.class).t("channelId", channelId).x();
        if (chat != null) {
            ChatMessage message = chat.getMessages().v().t("messageId", messageId).x();
            if (message != null) {
                message.setText(text);
                message.setFlag(1);
                message.getEntities().k();
                message.getEntities().clear();
                for (LinkItem ent : ents) {
                    Log.e(TAG, "messageEdited: " + ent.getType());
                    message.getEntities().add(realm.M0(ent));
                }
                persistMessage(message);
            }
        }
        realm.p();
        realm.close();
    }

    private void refreshAfterMessageSent() {
        flushPendingQueue();
        refreshChatList();
    }

    /**
     * Precondition: result.messages is not empty, as handleFetchedMessage checks. createdAt is cut
     * to a long, so 1699.9 becomes 1699.
     */
    private void applyFetchedOffset(MessageMethods.Request.GetMessage.Result result, String channelId, int offset, boolean newChat) {
        a00 realm = a00.U0();
        realm.beginTransaction();
        double createdAt = result.messages[0].createdAt;
        Channel channel = realm.e1(Channel.class).t("channelId", channelId).x();
        if (channel != null) {
            applyFetchedState(channel, (long) createdAt, offset, newChat);
        }
        realm.p();
        realm.close();
    }

    private void onMessageSent(MessageMethods.Request.SendMessage.Result result) {
        try {
            a00 realm = a00.U0();
            realm.beginTransaction();
            applySendResult(realm, result);
            realm.p();
            realm.close();

            AppController.postToMain(() -> refreshAfterMessageSent());
        } catch (Exception e) {
            Log.e(TAG, "messageSent: " + e.getMessage());
        }
    }

    private void handleFetchedMessage(String channelId, int offset, boolean newChat, WSObjects.WSObject response) {
        if (response instanceof MessageMethods.Request.GetMessage.Result) {
            MessageMethods.Request.GetMessage.Result result = (MessageMethods.Request.GetMessage.Result) response;
            if (result.messages.length > 0) {
                executor.post(() -> applyFetchedOffset(result, channelId, offset, newChat));
            }
        }
    }

    /**
     * The local record is found by its local id and gets the server id before saveChannel runs in
     * the same transaction. flushPendingQueue runs only after the instance is closed.
     */
    private void onChannelCreated(String channelId, final ChannelMethods.Request.CreateChannel.Result result) {
        a00 realm = a00.U0();

        realm.beginTransaction();

        Channel channel = realm.e1(Channel.class).t("id", channelId).x();
        if (channel != null) {
            channel.setChannelId(result.id);
        }

        saveChannel(realm, result);

        realm.p();
        realm.close();
        Log.d(TAG, "newDMCreated: success");

        flushPendingQueue();
    }

    /**
     * Asks for exactly one message by id in "specific" mode. An empty result is ignored by
     * handleFetchedMessage.
     */
    private void requestMessage(String channelId, String messageId, int offset, boolean newChat) {
        WebSocketClient.getInstance()
                .sendRequest(ProtocolMethods.requestGetMessage,
                        new MessageMethods.Request.GetMessage(channelId, messageId, 1, "specific"),
                        object -> handleFetchedMessage(channelId, offset, newChat, object));
    }

    private void sendLastSeenUpdate(String channelId, String lastSeen) {
        ChannelMethods.Request.ChannelUpdate request = new ChannelMethods.Request.ChannelUpdate(channelId);
        request.lastSeen = lastSeen;
        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestChannelUpdate, request);
        loadMessagesBefore(channelId, lastSeen);
    }

    /**
     * Marks this channel's matching messages as status 3, then moves the last-seen pointer to the
     * last message visited.
     */
    private void updateMessageStatusSeen(String channelId, long timestamp) {
        a00 realm = a00.U0();
        realm.beginTransaction();

        Channel channel = realm.e1(Channel.class).t("id", channelId).x();
        if (channel != null) {
            r00<ChatMessage> searchResult =
                    channel.getMessages()
                            .v()
                            .U("author.accountId", getAccountId())
                            .b()
                            .J("status", 3)
                            .p()
                            .b()
                            .M("timeStamp", timestamp)
                            .p()
                            .X("timeStamp", Sort.ASCENDING)
                            .v();

            if (searchResult.size() > 0) {
                String messageId = null;
                long maxTimeStamp = 0;

                // With Sort.ASCENDING on timeStamp, the last message visited has the largest
                // timestamp. Example: 100, 250, 400 leave that message's id and 400.
                for (ChatMessage message : searchResult) {
                    message.setSendStatus(3);
                    messageId = message.getMessageId();
                    maxTimeStamp = message.getTimeStamp();
                }

                // Plain strings are captured so the posted task does not use the channel object,
                // whose instance is closed at the end of this method.
                final String channelIdResult = channel.getChannelId();
                if (messageId != null && channelIdResult != null) {
                    channel.setLastSeen(messageId);

                    // Offline, the id is kept as pendingLastSeen instead of being sent. It is
                    // stored as lastSeen either way.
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

                // These guards only move times forward. With lastSeenTime 500 and maxTimeStamp 400
                // the value stays 500.
                if (channel.getLastSeenTime() < maxTimeStamp) {
                    channel.setLastSeenTime(maxTimeStamp);
                }

                if (channel.getLastMessageTime() < maxTimeStamp) {
                    channel.setLastMessageTime(maxTimeStamp);
                }
            }
        }

        realm.p();
        realm.close();
        Log.d(TAG, "updateMessageStatusSeen: OnSuccess");
        AppController.postToMain(() -> refreshChatList());
    }

    private void onFirstMessageFound(String channelId, long createdAt) {
        applyFirstMessage(channelId, createdAt);
    }

    /**
     * Only an exact start and end match counts. Entity 3..8 matches (3, 8) but not (3, 7) or (4,
     * 8). An empty list gives false.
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
     * If a pending message exists, it moves into the message list and sets both time fields to its
     * timestamp. Otherwise the newest matching message (Sort.DESCENDING) is passed to
     * onFirstMessageFound.
     */
    private void applyPendingMessage(String channelId) {
        a00 realm = a00.U0();
        realm.beginTransaction();

        Channel channel = realm.e1(Channel.class).t("id", channelId).x();
        if (channel != null) {
            if (channel.getPendingMessage() != null) {
                ChatMessage message = channel.getPendingMessage();
                String lastMessageId = message.getMessageId();
                String channelIdResult = channel.getChannelId();

                // Offline, the id is stored as pendingLastSeen instead of being sent.
                if (WebSocketClient.connected) {
                    AppController.postToMain(() -> sendLastSeenUpdate(channelIdResult, lastMessageId));
                } else {
                    channel.setPendingLastSeen(lastMessageId);
                }

                channel.getMessages().k();
                channel.getMessages().add(message);
                channel.setPendingMessage(null);
                channel.setLastSeenTime(message.getTimeStamp());
                channel.setLastMessageTime(message.getTimeStamp());

                AppController.postToMain(() -> refreshChatList());
            } else {
                ChatMessage message = channel.getMessages()
                        .v()
                        .U("author.accountId", getAccountId())
                        .X("timeStamp", Sort.DESCENDING)
                        .J("type", 1000)
                        .x();
                if (message != null) {
                    long timeStamp = message.getTimeStamp();
                    AppController.postToMain(() -> onFirstMessageFound(channelId, timeStamp));
                }
            }
        }

        realm.p();
        realm.close();
    }

    /**
     * Keeps the order and length of items. An empty list gives an empty array.
     */
    public static MessageMethods.MessageEntity[] toMessageEntities(List<LinkItem> items) {
        MessageMethods.MessageEntity[] result = new MessageMethods.MessageEntity[items.size()];
        for (int i = 0; i < items.size(); i++) {
            LinkItem item = items.get(i);
            result[i] = new MessageMethods.MessageEntity(item.getValue(), item.getType(), item.getStart(), item.getEnd());
        }
        return result;
    }

    public static LinkItem fromMessageEntity(MessageMethods.MessageEntity item) {
        return new LinkItem(item.value, item.type, item.start, item.end);
    }

    public static MessageMethods.MessageEntity toMessageEntity(LinkItem item) {
        return new MessageMethods.MessageEntity(item.getValue(), item.getType(), item.getStart(), item.getEnd());
    }

    private void saveChannels(ChannelMethods.PublicChannel[] channels) {
        a00 realm = a00.U0();
        realm.beginTransaction();
        for (ChannelMethods.PublicChannel channelItem : channels) {
            saveChannel(realm, channelItem);
        }
        realm.p();
        realm.close();

        AppController.postToMain(() -> refreshChatList());
    }


    /**
     * A null id is ignored. toAll calls p4; otherwise the message is kept as type 1003 with status
     * 3 and flag 2.
     */
    public void deleteMessageLocal(String messageId, boolean toAll) {
        if (messageId == null) return;
        realm.R0(new a00.b() {
            @Override
            public void a(a00 realm) {
                ChatMessage message = realm.e1(ChatMessage.class).t("id", messageId).x();
                if (message != null) {
                    if (toAll) {
                        message.p4();
                    } else {
                        message.setType(1003);
                        message.setSendStatus(3);
                        message.setFlag(2);
                    }
                }
                Channel chat = realm.e1(Channel.class).t("messages.id", messageId).x();
                if (chat != null) {
                    chat.setUnreadCount(chat.getUnreadCount() + 1L);
                }
            }
        }, new a00.b.b_2() {
            @Override
            public void a() {
                Log.d(ChatManager.getLogTag(), "deleteMessageLocal: onSucces");
            }
        }, new a00.b.a() {
            @Override
            public void a(Throwable error) {
                Log.e(ChatManager.getLogTag(), "deleteMessageLocal: onError : ", error);
            }
        });
    }

    public void editMessage(String channelId, String msgId, String text, ArrayList<LinkItem> entities) {
        executor.post(() -> applyMessageEdit(channelId, msgId, text, entities));
    }

    /**
     * Only types 2 and 3 that have a call session are touched. The description path is cleared
     * only when its file is already gone. The image file is deleted if present, and its path is
     * cleared in both cases.
     */
    public void deletePhotoOrVideo(String messageId) {
        if (messageId == null || TextUtils.isEmpty(messageId)) {
            return;
        }
        realm.R0(new a00.b() {
            @Override
            public void a(a00 realm) {
                ChatMessage message = realm.e1(ChatMessage.class).t("id", messageId).x();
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
        }, new a00.b.b_2() {
            @Override
            public void a() {
                Log.d(ChatManager.getLogTag(), "deletePhotoOrVideo: onSucces");
            }
        }, new a00.b.a() {
            @Override
            public void a(Throwable error) {
                Log.e(ChatManager.getLogTag(), "deletePhotoOrVideo: onError : ", error);
            }
        });
    }


    /**
     * Runs on executor. Ids with no stored message are skipped.
     */
    public void markMessagesNotSent(String[] ids, int reason) {
        executor.post(() -> {
            try {
                a00 realm = a00.U0();
                realm.beginTransaction();
                for (String messageId : ids) {
                    ChatMessage message = realm.e1(ChatMessage.class)
                            .t("id", messageId)
                            .x();

                    if (message != null) {
                        message.setSendStatus(10);
                    }
                }
                realm.p();
                realm.close();
            } catch (Exception e) {
                Log.e(TAG, "messageNotSent: " + e.getMessage());
            }
        });
    }

    /**
     * Turns notifications off on the profile with this packageId. No match changes nothing.
     */
    public void clearStickerPackDownload(String packageId) {
        realm.R0(new a00.b() {
            @Override
            public void a(a00 realm) {
                UserProfile profile = realm.e1(UserProfile.class).t("packageId", packageId).x();
                if (profile != null) {
                    profile.enableNotifications(false);
                }
            }
        }, new a00.b.b_2() {
            @Override
            public void a() {
                Log.d(ChatManager.getLogTag(), "onSuccess: downloadStickerPack ");

            }
        }, new a00.b.a() {
            @Override
            public void a(Throwable error) {
                Log.d(ChatManager.getLogTag(), "onError: downloadStickerPack");
            }
        });
    }

}
