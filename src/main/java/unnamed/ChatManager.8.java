package unnamed;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import app.utils.protocols.AccountMethods;
import app.utils.protocols.ChannelMethods;
import app.utils.protocols.MessageMethods;
import app.utils.protocols.ProtocolMethods;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.widgets.chat.ChatMessageView;

public class ChatManager {
    public static final String TAG;
    public static ChatManager instance;
    public static volatile DispatchQueue executor;
    public static String currentAccountId;
    public static long lastSyncTime;
    public static boolean isSyncing;
    public ArrayList<String> ids = new ArrayList<>();
    public final a00 realm = a00.U0();

    public StickerSet findStickerSet(String packageId){
        // The count check runs before the lookup. Either way, null is returned when nothing
        // matches.
        if(realm.e1(StickerSet.class).i() > 0){
            StickerSet privatePackage = realm.e1(StickerSet.class).t("packageId",packageId).x();
            if(privatePackage != null){
                return privatePackage;
            }
        }
        return null;
    }

    public Sticker findSticker(String stickerId){
        if(realm.e1(Sticker.class).i() > 0){
            Sticker sticker = realm.e1(Sticker.class).t("stickerId",stickerId).x();
            if(sticker != null){
                return sticker;
            }
        }
        return null;
    }
    public void activateDM(String channelId) {
        realm.R0(new a00.b() {
            @Override
            public void a(@NonNull a00 realm) {
                Channel channel = realm.e1(Channel.class).t("id", channelId).x();
                if (channel != null) {
                    channel.setActive(true);
                    ChannelMethods.Request.ChannelUpdate request = new ChannelMethods.Request.ChannelUpdate(channel.getChannelId());
                    request.isActive = true;
                    // The update request is queued to the main thread from inside the write
                    // callback, before the write has finished.
                    AppController.postToMain(() -> WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestChannelUpdate, request));
                }
            }
        }, new a00.b.b_2() {
            @Override
            public void a() {
                Log.d(getLogTag(), "activeDM: OnSuccess");
            }
        }, new a00.b.a() {
            @Override
            public void a(@NonNull Throwable error) {
                Log.e(getLogTag(), "activeDM: OnError", error);
            }
        });
    }
    public void setChannelUrl(String channelId,String url){
        if (channelId == null) {
            return;
        }
        realm.R0(new a00.b() {
            @Override
            public void a(@NonNull a00 realm) {
                Channel channel = realm.e1(Channel.class).t("id",channelId).x();
                if(channel != null){
                    channel.setUrl(url);
                }
            }
        }, new a00.b.b_2() {
            @Override
            public void a() {
                Log.d(getLogTag(),"onSuccess: setChannelUrl ");
            }
        }, new a00.b.a() {
            @Override
            public void a(@NonNull Throwable error) {
                Log.d(getLogTag(), "onError: setChannelUrl");
            }
        });
    }
    public void setChannelFlag(String channelId,Boolean flag){
        executor.post(() -> {
            a00 r = a00.U0();
            r.beginTransaction();
            // Looked up by "channelId", unlike setChatMute and setChatPinned, which use "id".
            Channel channel = r.e1(Channel.class).t("channelId", channelId).x();
            if (channel != null) {
                channel.setFlag(flag);
            }
            r.p();
            r.close();
        });
    }
    public void setChatMute(String chatId, int value, Integer time) {
        realm.R0(new a00.b() {
            @Override
            public void a(@NonNull a00 realm) {
                Channel channel = realm.e1(Channel.class).t("id", chatId).x();
                if (channel != null) {
                    channel.setMute(value);
                    // A null time is stored as 0.
                    channel.setMuteTime(time != null ? time : 0L);
                }
            }
        }, new a00.b.b_2() {
            @Override
            public void a() {
                Log.d(getLogTag(), "setChatMute: OnSuccess" + value);
            }
        }, new a00.b.a() {
            @Override
            public void a(@NonNull Throwable error) {
                Log.e(getLogTag(), "setChatMute: OnError", error);
            }
        });
    }
    public void setChatPinned(String id,boolean value){
        if (id == null) {
            return;
        }
        realm.R0(new a00.b() {
            @Override
            public void a(@NonNull a00 realm) {
                Channel channel = realm.e1(Channel.class).t("id",id).x();
                if(channel != null){
                    channel.setPinned(value);
                }
            }
        }, new a00.b.b_2() {
            @Override
            public void a() {
                Log.d(getLogTag(),"onSuccess: setChatPinned ");
            }
        }, new a00.b.a() {
            @Override
            public void a(@NonNull Throwable error) {
                Log.d(getLogTag(), "onError: setChatPinned");
            }
        });
    }
    public void setDraftMessage(String chatId,String draftStr){
        if(chatId == null){
            return;
        }
        realm.R0(new a00.b() {
            @Override
            public void a(@NonNull a00 realm) {
                Channel channel = realm.e1(Channel.class).t("id",chatId).x();
                // The write is skipped only when both the new and the stored drafts are empty. An
                // empty draft over a non-empty stored one still clears it.
                if(channel != null && !(TextUtils.isEmpty(draftStr) && TextUtils.isEmpty(channel.getDraftMessage()))){
                   channel.setDraftMessage(draftStr);
                }
            }
        }, new a00.b.b_2() {
            @Override
            public void a() {
                Log.d(getLogTag(),"onSuccess: setDraftMessage ");
            }
        }, new a00.b.a() {
            @Override
            public void a(@NonNull Throwable error) {
                Log.d(getLogTag(), "onError: setDraftMessage");
            }
        });
    }
    public r00<StickerSet> getTrendingPackages() {
        return realm.e1(StickerSet.class).r("isTrend",true).v();
    }

    public final void sendRequestAndHandle(String localId, String chatId, boolean shouldNotify) {
        loadSpecificMessage(localId, chatId, result -> handleGetMessageResult(localId, shouldNotify, result));
    }
    public void addRemoveReaction(String messageId, String reaction, String operation) {
        realm.R0(realm -> {
            ChatMessage message = realm.e1(ChatMessage.class).t("messageId", messageId).x();

            if (message != null) {
                IdentifiedItem aReaction = message.getReactions().v().t("emoji", reaction).x();

                if ("add".equals(operation)) {
                    // Handle adding the reaction
                    if (aReaction == null) {
                        aReaction = realm.M0(new IdentifiedItem(reaction));
                        message.getReactions().add(aReaction);
                    }
                    aReaction.setMine(true); // Set to true for "add" operation
                    // Each add raises the count by one. A new reaction row starts from the count
                    // IdentifiedItem is built with.
                    aReaction.setCount(aReaction.getCount() + 1); // Increment count for "add"
                } else {
                    // Handle removing the reaction
                    if (aReaction != null) {
                        aReaction.setMine(false); // Set to false for other operations
                        aReaction.setCount(aReaction.getCount() - 1); // Decrement count for other operations
                        // Once the count drops below 1, the reaction is taken off the message
                        // before its row goes away.
                        if (aReaction.getCount() < 1) {
                            message.getReactions().remove(aReaction);
                            aReaction.p4();
                        }
                    }
                }
            }
        }, new a00.b.b_2() {
            @Override
            public void a() {
                Log.d(getLogTag(), "addRemoveReaction: OnSuccess");
            }
        }, new a00.b.a() {
            @Override
            public void a(@NonNull Throwable error) {
                Log.e(getLogTag(), "addRemoveReaction: OnError", error);
            }
        });
    }


    public void joinChannel(String id) {
        realm.R0(new a00.b() {
            @Override
            public void a(@NonNull a00 realm) {
                // This looks up by "channelId", not by "id" as most methods here do, so callers
                // must pass that key.
                Channel channel = realm.e1(Channel.class).t("channelId", id).x();
                if (channel != null) {
                    // The member count rises on every call. The member list and the role list only
                    // gain the account when it is not already there.
                    channel.setMemberCount(channel.getMemberCount() + 1);
                    if (channel.getMembers().v().t("accountId", getAccountId()).x() == null) {
                        channel.getMembers().add(getChannelStateOf(ChatManager.this,realm,getAccountId()));
                    }
                    // Add user to the role-specific list
                    AccountDetails role;
                    // getType() must be non-null. Broadcast channels put the account under the
                    // subscriber role, and all others under the member role.
                    if (channel.getType().equals("Broadcast")) {
                        role = channel.getRoles().v().t("name", ChannelMethods.Roles.SUBSCRIBER.name).x();
                    } else {
                        role = channel.getRoles().v().t("name", ChannelMethods.Roles.MEMBER.name).x();
                    }
                    if (role != null) {
                        if (role.getAccountIds().v().t("value", getAccountId()).x() == null) {
                            role.getAccountIds().add(new RealmStringValue(getAccountId()));
                        }
                    }
                }
            }
        }, new a00.b.b_2() {
            @Override
            public void a() {
                Log.d(getLogTag(), "joinChannel: OnSuccess");
            }
        }, new a00.b.a() {
            @Override
            public void a(@NonNull Throwable error) {
                Log.e(getLogTag(), "joinChannel: OnError", error);
            }
        });
    }

    public Channel getSavedChannel(){
        Channel select = realm.e1(Channel.class).t("type","Saved").x();
        // Activation runs asynchronously, so the returned channel can still read as inactive.
        if(select != null && !select.isActive()){
            activateDM(select.getId());
        }
        return select;
    }
    public void sendVoice(String channelId, CallSession record,String key) {
        if (channelId == null || record == null) {
            return;
        }
        realm.R0(new a00.b() {
            @Override
            public void a(@NonNull a00 realm) {
                Channel channel = realm.e1(Channel.class).t("id", channelId).x();
                if (channel != null) {
                    // The last-message update runs before the voice message is added to the
                    // channel.
                    ChatManager.updateLastMessageOf(ChatManager.this,realm,channel);
                    ChatMessage message = realm.M0(new ChatMessage());
                    message.setKey(key);
                    message.setAuthor(getChannelStateOf(ChatManager.this,realm,getAccountId()));
                    message.setChannelId(channel.getChannelId());
                    message.setType(5);
                    // The record's fields are copied into a new CallSession keyed by the new
                    // message's id. The passed-in record itself is not stored.
                    final CallSession session = realm.N0(new CallSession(message.getId()));
                    session.setConversationId(record.getConversationId());
                    session.setFile(record.getFile());
                    session.setFormat(record.getFormat());
                    session.setDuration(record.getDuration());
                    session.setSentCount(record.getSentCount());
                    message.setVoiceRecord(session);
                    message.setTimeStamp(System.currentTimeMillis());
                    channel.getMessages().add(message);
                    attachMessageOf(ChatManager.this,channel, message);
                    channel.setUpdateTime(System.currentTimeMillis());
                }
            }
        }, new a00.b.b_2() {
            @Override
            public void a() {
                Log.d(getLogTag(), "sendVoice: onSuccess");
                // The pending queue is flushed only after the write succeeds.
                flushPendingQueue();
            }
        }, new a00.b.a() {
            @Override
            public void a(@NonNull Throwable error) {
                Log.e(getLogTag(), "sendVoice: onError: ", error);
            }
        });
    }
    public final AccountProfile getProfile(a00 realm,@NonNull String accountId){
        AccountProfile profile = realm.e1(AccountProfile.class).t("accountId",accountId).x();
        if (profile == null) {
            Log.d(TAG, "getProfile: PROFILE_NOT_FOUND " + accountId);
            profile = realm.M0(new AccountProfile());
            // A missing profile is created holding only its account id, with its next update 10 *
            // 1000 = 10,000 ms from now, and a fetch is sent on the main thread.
            profile.setNextUpdateTime(System.currentTimeMillis() + 10 * 1000);
            profile.setAccountId(accountId);
            AppController.postToMain(()-> WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetProfile, new AccountMethods.Request.GetProfile(new String[]{accountId})));
        }
        return profile;
    }

    public void refreshWithThrottle() {
        // This runs at once only when more than 3000 ms have passed and no sync is pending.
        // Otherwise a single delayed finishSync is scheduled, and isSyncing stops repeat calls
        // from scheduling more.
        if ((System.currentTimeMillis() - lastSyncTime) > 3000 && !isSyncing) {
            showNotifications();
        } else if (!isSyncing) {
            isSyncing = true;
            executor.postRunnable(()-> finishSync(),3000);
        }
    }

    public void addPendingMessage(String channelId) {
        executor.post(() -> {
            a00 r = a00.U0();
            r.beginTransaction();

            Channel channel = r.e1(Channel.class).t("id", channelId).x();

            if (channel != null) {
                // The contains check keeps repeated calls from adding the pending message to the
                // list twice.
                if (channel.getPendingMessage() != null && !channel.getMessages().contains(channel.getPendingMessage())) {
                    channel.getMessages().add(channel.getPendingMessage());
                    channel.setLastMessage(channel.getPendingMessage());
                }
            }

            r.p();
            r.close();
        });
    }

    public final void addDateSeparator(a00 realm,Channel chat) {
        prepareChat(chat);
        // With no messages, latestTime stays at 1 ms past the epoch, so the day gap is always
        // positive and a separator is considered.
        long latestTime = 1L;
        if (chat.getMessages().size() > 0) {
            latestTime = chat.getMessages().u("timeStamp",Sort.DESCENDING).first().getTimeStamp();
        }

        if (TimeUtils.daysBetween(latestTime, System.currentTimeMillis()) > 0) {
            boolean addNew = true;
            // A new separator is added only if none of type 1000 already falls on today.
            for (ChatMessage msg: chat.getMessages().v().s("type",1000).v().j("timeStamp", Sort.DESCENDING)) {
                if (TimeUtils.daysBetween(msg.getTimeStamp(), System.currentTimeMillis()) == 0) {
                    addNew = false;
                    break;
                }
            }
            if (addNew) {
                ChatMessage message = realm.M0(new ChatMessage());
                message.setTimeStamp(System.currentTimeMillis());
                message.setType(1000);
                message.setAuthor(getProfile(realm,getAccountId()));

                message.setChannelId(chat.getChannelId());
                chat.getMessages().add(message);
            }
        }
    }
    public int[] countUnreadMessages() {
        int[] counts = new int[2];
        r00<Channel> channels = realm.e1(Channel.class).J("messages.status", 3).r("kicked", false).r("active", true).U("messages.author.accountId", getAccountId()).v();
        for (Channel chat: channels) {
            r00<ChatMessage> messages = chat.getAllMessages().u().J("status", 3).T("type", 110).b().U("author.accountId", getAccountId()).p().v();
            counts[1] += messages.size();
        }
        return counts;
    }

    public void onAvatarDownloaded(int fileType, String key, File file,boolean isSmall) {
        executor.post(()-> {
            a00 r = a00.U0();
            r.beginTransaction();
            if (fileType == 121) {
                String path = file.getAbsolutePath();

                AccountProfile profile = r.e1(AccountProfile.class).t("id",key).x();
                if(profile != null){
                    if(isSmall) {
                        profile.setSmallAvatar(path);
                    }else {
                        profile.setAvatar(path);
                    }
                    if(profile.getAccountId() != null) {
                        Channel channel = r.e1(Channel.class).t("type", "DM").t("owner.accountId", profile.getAccountId()).x();
                        if (channel != null) {
                            // updateTime is raised by just one millisecond. This changes the
                            // stored channel while leaving its order by update time almost the
                            // same.
                            channel.setUpdateTime(channel.getUpdateTime()+1);
                        }
                        if(profile.getAccountId().equals(getAccountId())){
                            ProfileRecord2 privatePackage = r.e1(ProfileRecord2.class).x();
                            if (privatePackage != null) {
                                // This writes the profile back onto itself. The value stays the
                                // same and only the write to the record happens.
                                privatePackage.setProfile(privatePackage.getProfile());
                            }
                            AppController.postToMain(() -> {
                                NotificationCenter.getInstance().postNotification(NotificationCenter.ownAvatarUpdated);
                            });
                        }
                    }
                    if (profile.getRecords().size() > 0) {
                        // Only the first record's rooms are searched for the room that holds this
                        // account.
                        ChatRoom room = ((ChatRecord) profile.getRecords().first()).getRooms().v().t("accountIds.value", profile.getAccountId()).x();
                        if (room != null) {
                            String roomId = room.getRoomId();
                            AppController.postToMain(() -> {
                                NotificationCenter.getInstance().postNotification(NotificationCenter.roomAvatarUpdated,roomId);
                            });
                        }
                    }
                }
            } else if (fileType == 131) {
                Channel chat = r.e1(Channel.class).t("id",key).x();
                if (chat != null) {
                    if (isSmall) {
                        chat.setSmallAvatar(file.getAbsolutePath());
                    } else {
                        chat.setAvatar(file.getAbsolutePath());
                    }
                }
            }
            r.p();
            r.close();
            Log.d(TAG, "avatarDownloaded:");
        });

    }

    public void updateProfile(int key,String localId, String value){
        // Only key 121 is handled. Any other key sends nothing.
        if(key == 121){
            AccountMethods.Request.SetProfile request = new AccountMethods.Request.SetProfile(null,null,null,value);
            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestSetProfile, request, (result)-> executor.post(() -> {
                a00 r = a00.U0();
                r.beginTransaction();

                AccountProfile profile = r.e1(AccountProfile.class).t("id",localId).x();
                if(profile != null){
                    if (result instanceof AccountMethods.Request.SetProfile.Result) {
                        profile.setAvatarUrl(value);
                        ProfileRecord2 privatePackage = r.e1(ProfileRecord2.class).x();
                        if (privatePackage != null) {
                            privatePackage.setProfile(privatePackage.getProfile());
                        }
                    } else {
                        profile.setAvatar(null);
                        profile.setSmallAvatar(null);
                        if (profile.getAvatarUrl() != null) {
                            String uri = profile.getAvatarUrl();
                            String appId = profile.getId();
                            AppController.postToMain(() -> FileTransferManager.getInstance().downloadFile(uri, appId, null, key, "/small", false,true));
                        }
                    }
                }

                r.p();
                r.close();
            }));
        }
    }

    public void loadReactions(String localId,String chatId){
        AppController.postToMain(() -> WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetReactions, new MessageMethods.Request.GetReactions(localId, chatId, true),(result)-> {
            if(result instanceof MessageMethods.Request.GetReactions.Result){
                MessageMethods.Request.GetReactions.Result hashMap = (MessageMethods.Request.GetReactions.Result) result;
                executor.post(()-> {
                    a00 r = a00.U0();

                    r.beginTransaction();

                    ChatMessage message = r.e1(ChatMessage.class).t("messageId",localId).x();
                    if(message != null){
                        // Stored reactions are always replaced. If the reply has no counts, the
                        // message is left with none.
                        message.getReactions().clear();
                        if(hashMap.counts != null) {
                            for (String key : hashMap.counts.keySet()) {
                                IdentifiedItem _r = r.M0(new IdentifiedItem(key));
                                _r.setCount(hashMap.counts.get(key));
                                message.getReactions().add(_r);
                            }

                            // Counts come from the counts map. The "mine" flag is set only for
                            // emojis listed in reactions.
                            for (MessageMethods.Reaction reaction : hashMap.reactions) {
                                IdentifiedItem aReaction = message.getReactions().v().t("emoji", reaction.reaction).x();
                                if (aReaction != null) {
                                    aReaction.setMine(true);
                                }
                            }
                        }
                    }

                    r.p();
                    r.close();
                });

            }
        }));
    }

    public final MessageMethods.Request.SendMessage buildSendMessage(ChatMessage message, MessageMethods.MessageMedia media) {
        MessageMethods.Request.SendMessage request = new MessageMethods.Request.SendMessage(message.getChannelId(), message.getText(), message.getType(),
                media);
        request.localId = message.getId();
        request.replyMessageId = message.getReplyMessageId();
        // With no entities, null is sent instead of an empty list.
        request.entities = message.getEntities().size() > 0 ? toMessageEntities(message.getEntities()) : null;
        return request;
    }

    public final void applySendResult(a00 realm, MessageMethods.Request.SendMessage.Result result) {
        ChatMessage message = realm.e1(ChatMessage.class).t("id", result.localId).x();
        if (message != null) {
            message.setMessageId(result.id);
            // The server's createdAt is truncated to whole milliseconds. The local time is
            // replaced only when the two differ by 1000 ms or more; local 5000 with server 5800
            // keeps 5000, server 6100 replaces it.
            long createdAt = (long) result.createdAt.doubleValue();
            if (Math.abs(message.getTimeStamp() - createdAt) >= 1000L) {
                message.setTimeStamp(createdAt);
            }
            Channel channel = realm.e1(Channel.class).t("messages.id", result.localId).x();
            if (channel != null) {
                // This takes the newest message after the timestamp above may have changed. The
                // sent notification fires only when that newest message was written by the current
                // account, so currentAccountId and its author must be non-null here.
                ChatMessage lastMessage = channel.getMessages().u("timeStamp", Sort.ASCENDING).last();
                r00<ChatMessage> separators = channel.getMessages().v().s("type", 1000).X("timeStamp", Sort.DESCENDING).v();
                // Keep the same day's date separator before the sent message
                if (separators.size() > 0) {
                    // Separators are walked newest first, and only the first one on the same day
                    // as the message is touched.
                    for (ChatMessage separator : separators) {
                        if (TimeUtils.daysBetween(message.getTimeStamp(), separator.getTimeStamp()) == 0L) {
                            // The separator is moved to one millisecond before the message, so
                            // when sorted by timeStamp it still comes before the message. Local
                            // 7000 with a separator at 7200 gives 6999.
                            if (separator.getTimeStamp() >= message.getTimeStamp()) {
                                separator.setTimeStamp(message.getTimeStamp() - 1L);
                            }
                            break;
                        }
                    }
                }
                message.setStatus(1);
                refreshChatOrder(channel, message.getTimeStamp(), 3, true);
                if (lastMessage != null && currentAccountId.equals(lastMessage.getAuthor().getAccountId())) {
                    String lastMessageId = lastMessage.getId();
                    ChatMessageView.MessageInfo info = getMessageInfo(channel.getMessages().u("timeStamp", Sort.ASCENDING), lastMessage);
                    AppController.postToMain(() -> NotificationCenter.getInstance().postNotification(NotificationCenter.messageSent, lastMessageId, info));
                }
            }
        }
    }
}
