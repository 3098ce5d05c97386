package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.IconCompat;
import app.utils.protocols.ChannelMethods;
import app.utils.protocols.MessageMethods;
import app.utils.protocols.ProtocolMethods;
import io.realm.RealmQuery;
import io.realm.Sort;
import java.util.ArrayList;
import java.util.List;

import tj.takom.salom.R;
import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.protocol.WebSocketProtocol;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.chat.ChatMessageView;

public class ChatManager {
    public static final String TAG;
    public static ChatManager instance;
    public static volatile DispatchQueue executor;
    public static String activeChannelId;
    public static long lastSyncTime;
    public static boolean isSyncing;
    public ArrayList<String> pendingIds = new ArrayList<>();
    public final Realm realm = Realm.getDefaultInstance();

    public final void checkMentionRequest(ChatMessage message) {
        if (message.getEntities().size() > 0) {
            MentionEntity mentionEntity = message.getEntities().where().equalTo("type", 6).findFirst();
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
        try {
            if (channel.isValid() && channel.getMessages().isValid() && null != channel.getLastMessage()) {
                ChatMessage message = channel.getLastMessage();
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
                    ChatMessageView.BubbleState state = getBubbleState(channel.getMessages().sort("timeStamp", Sort.ASCENDING), previous);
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
                        ChatMessageView.BubbleState state = getBubbleState(channel.getMessages().sort("timeStamp", sort), next);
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

    public ArrayList<MentionEntity> parseMentions(Realm realm, Channel channel, String text, List<MessageMethods.MessageEntity> entities) {
        if (realm == null) {
            realm = this.realm;
        }
        ArrayList<MentionEntity> mentions = new ArrayList<>();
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
                        mentions.add(new MentionEntity(profile.getAccountId(), 1, start, end));
                    } else if (null != channel.getTags().where().equalTo("name", word).findFirst()) {
                        mentions.add(new MentionEntity(word, 2, start, end));
                    }
                }
            }
            start++;
        }
    }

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

    public final void requestMessageOnMain(final String channelId, final String messageId, final int status, final boolean isOwn) {
        AppController.postToMain(() -> requestMessage(channelId, messageId, status, isOwn));
    }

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

    public final void updateMessageStatuses(Channel channel, long timeStamp, int status, boolean isMine) {
        QueryResults<ChatMessage> messageRealmResults;
        if (isMine)
            messageRealmResults = channel.getMessages().where().isNotNull("messageId").notEqualTo("author.accountId", getAccountId())
                    .notEqualTo("type", 1000).notEqualTo("status", status)
                    .lessThanOrEqualTo("timeStamp", timeStamp)
                    .sort("timeStamp", Sort.ASCENDING)
                    .findAll();
        else
            messageRealmResults = channel.getMessages().where()
                    .isNotNull("messageId").equalTo("author.accountId", getAccountId())
                    .notEqualTo("type", 1000).notEqualTo("status", status)
                    .lessThanOrEqualTo("timeStamp", timeStamp)
                    .sort("timeStamp", Sort.ASCENDING)
                    .findAll();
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
                    delegate.onChannelCreated(newChannelId[0]);
                ChatManager.this.flushPendingQueue();
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(getLogTag(), "channelCreated: OnError", error);
            }
        });
    }

    public void updateMessageStatusSeenAsync(final String messageId, final long timeStamp) {
        executor.post(() -> updateMessageStatusSeen(messageId, timeStamp));
    }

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
                    delegate.onChannelCreated(newChannelId[0]);
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.e(getLogTag(), "createNewDM: error : ", error);
            }
        });
    }

    public final void updateUnreadCount() {
        int count = 0;
        QueryResults<Channel> channels = realm.where(Channel.class)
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
        UnreadCounter.getInstance().updateBadge(count);
        AppController.postToMain(() -> NotificationCenter.getInstance().postNotification(NotificationCenter.unreadCountChanged));
        cancelEmptyNotifications();
    }

    public void createShortCuts(Context context) {
        if (!AppController.getInstance().isLoggedIn() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        AppController.realmQueue.post(() -> {
            Log.d(TAG, "createShortCuts: ");
            Realm _realm = Realm.getDefaultInstance();
            QueryResults<Channel> channels = _realm.where(Channel.class)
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
                        logo = IconCompat.createWithBitmap(ImageUtils.createAvatarBitmap(key, title));
                    if (logo == null) {
                        logo = IconCompat.createWithBitmap(ImageUtils.createRoundedBitmap(AppController.getInstance()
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

    public void loadLocationSnapshot(Activity activity, FrameLayout snapshotView
            , final String messageId, final String uri, double lat, double lng) {
        if (pendingIds.contains(messageId)) return;
        pendingIds.add(messageId);
        LocationMapHelper.getInstance(activity).loadSnapshot(snapshotView, lat, lng, uri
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

    public void deleteAllChats() {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm _realm) {
                QueryResults<Channel> channels = _realm.where(Channel.class).findAll();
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

    public void deleteChat(final String localId) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm _realm) {
                Channel channel = _realm.where(Channel.class).equalTo("id", localId).findFirst();
                if (null != channel) {
                    if (channel.getMessages().size() > 0)
                        channel.getMessages().deleteAllFromRealm();
                    UnreadCounter.getInstance().cancelChatNotification(localId);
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

    public void onBundleSentAsync(MessageMethods.Request.BundleMessage.Result result) {
        executor.post(() -> onBundleSent(result));
    }

    public long getDefaultLastSync() {
        return 0;
    }

    public void onChannelUpdated(String channelId, String lastMessageRemoteId) {
    }

    public final boolean isMediaType(int type) {
        return type == 9 || type == 11 || type > 1 && type < 6;
    }

}
