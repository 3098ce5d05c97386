package unnamed;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import app.utils.protocols.ChannelMethods;
import app.utils.protocols.MessageMethods;

import com.google.android.gms.maps.model.LatLng;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.utils.ImageUtils;

/**
 * One ChatManager holds a realm handle opened when it is constructed; its queued jobs open their
 * own handle through a00.U0().
 */
public class ChatManager {
    public static final String TAG;
    public static ChatManager instance;
    public static volatile DispatchQueue executor;
    public static String currentAccountId;
    public static long lastSyncTime;
    public final a00 realm = a00.U0();

    public void resendMessage(final String id) {
        realm.R0(new a00.b() {
            @Override
            public void a(a00 realm) {
                // An unknown id leaves nothing to change.
                ChatMessage message = realm.e1(ChatMessage.class).t("id", id).x();
                if (message != null) {
                    message.setStatus(-1);
                }
            }
        }, new a00.b.b_2() {
            @Override
            public void a() {
                Log.d(ChatManager.getLogTag(), "messageSendAgain:Success");
                // flushPendingQueue is posted to the main thread through AppController.postToMain
                // rather than run on the callback's thread.
                AppController.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        ChatManager.this.flushPendingQueue();
                    }
                });
            }
        }, new a00.b.a() {
            @Override
            public void a(Throwable error) {
                Log.e(ChatManager.getLogTag(), "messageNotSended: OnError", error);
            }
        });
    }

    public final void cancelEmptyNotifications() {
        a00 realm = a00.U0();
        try {
            Set<String> keys = AppNotificationManager.getInstance().notificationIds.keySet();
            for (String key : keys) {
                // Keys with no matching Channel keep their notification.
                Channel chat = realm.e1(Channel.class).t("id", key).x();
                if (chat != null) {
                    // A chat's notification is cancelled only when this result is empty.
                    if (chat.getMessages().v().s("status", 2)
                            .U("author.accountId", ChatManager.getAccountId())
                            .T("type", 1003).v().size() == 0) {
                        AppNotificationManager.getInstance()
                                .cancelChatNotification(key);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any Exception is caught above, so this close also runs after a failed lookup.
        realm.close();
    }

    public void onSendMessageResult(final MessageMethods.Request.SendMessage.Result result) {
        // executor must be assigned before this and the other posting methods run; a null executor
        // throws at post.
        executor.post(() -> ChatManager.this.onMessageSent(result));
    }

    public void downloadStickerPack(final String packageId) {
        realm.R0(new a00.b() {
            @Override
            public void a(a00 realm) {
                long orderCounter = 0L;
                // The count check keeps orderCounter at 0 when nothing is marked downloaded, so
                // the matched pack then gets level 1.
                if (realm.e1(UserProfile.class).r("isDownloaded", Boolean.TRUE).v().size() > 0) {
                    orderCounter = realm.e1(UserProfile.class).r("isDownloaded", Boolean.TRUE).Q("order").intValue();
                }
                // An unknown packageId changes nothing.
                UserProfile profile = realm.e1(UserProfile.class).t("packageId", packageId).x();
                if (profile != null) {
                    profile.enableNotifications(true);
                    // The level is one above the value read: a read value of 4 gives 5. The sum is
                    // cast to int.
                    profile.changeLevel((int) (orderCounter + 1));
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
                Log.e(ChatManager.getLogTag(), "onError: downloadStickerPack " + error);
            }
        });
    }

    public void onCreateChannelResult(final String id, final ChannelMethods.Request.CreateChannel.Result result) {
        // A null id or result is dropped without notice.
        if (result == null || id == null) {
            return; }
        executor.post(() -> ChatManager.this.onChannelCreated(id, result));
    }

    public void onFileReady(final String messageId, final int resultCode, final File file, final boolean isVideo) {
        // A null messageId is dropped; file may still be null and is passed on as is.
        if (messageId == null) {
            return; }
        executor.post(() -> updateFileDownloadStatus(messageId, file, resultCode, isVideo));
    }

    public final void showNotifications() {
        // lastSyncTime is stamped on the calling thread before the notification work is queued,
        // not when it finishes.
        lastSyncTime = System.currentTimeMillis();
        String channelId = AppNotificationManager.getInstance().getCurrentChatId();
        // "not" replaces a missing current chat id so chatId is never null inside the posted
        // lambda.
        if (channelId == null) {
            channelId = "not"; }
        // The lambda needs an effectively final capture and channelId is reassigned above, so the
        // value is copied into chatId.
        final String chatId = channelId;
        executor.post(() -> {
            a00 realm = a00.U0();
            long lastTimeSent = AppController.getInstance().getLongPref("pref_notification_last", 0L);
            r00<Channel> chats = realm.e1(Channel.class).r("active", true).s("messages.status", 2).U("messages.author.accountId", getAccountId()).T("messages.type", 1003).A("messages.timeStamp", lastTimeSent).U("id", chatId).X("timeStamp", Sort.DESCENDING).v();
            if (chats.size() > 0) {
                // Notification id 0 is cancelled before the per-chat notifications are reposted.
                AppNotificationManager.getInstance().cancelNotification(0, true);
                // newest message time seen so far, starting at the last notified one
                long newestTime = lastTimeSent;
                int totalSize = 0;
                for (Channel chat : chats) {
                    String title = null;
                    String avatarFile = null;
                    String chatType = chat.getType();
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
                    r00<ChatMessage> messages;
                    if (chat.getNotifyMode() == 0) {
                        messages = chat.getLinkedMessages().u().s("status", 2)
                                .U("author.accountId", getAccountId())
                                .R()
                                .B("type", new Integer[]{1000, 1004})
                                .A("timeStamp", lastTimeSent)
                                .X("timeStamp", Sort.DESCENDING)
                                .v();
                    } else {
                        messages = chat.getLinkedMessages().u()
                                .s("status", 2)
                                .t("mentions.value", getAccountId())
                                .U("author.accountId", getAccountId())
                                .R()
                                .B("type", new Integer[]{1000, 1004})
                                .A("timeStamp", lastTimeSent)
                                .X("timeStamp", Sort.DESCENDING)
                                .v();
                    }

                    Person person = new Person.Builder().setName(title).build();
                    NotificationCompat.MessagingStyle style =
                            new NotificationCompat.MessagingStyle(person);
                    int size = messages.size();
                    // A chat with no matching messages posts nothing and adds nothing to
                    // totalSize, although it still counts in chats.size().
                    if (size == 0) {
                        continue; }
                    StringBuilder text = new StringBuilder();
                    // In the background, Group and Broadcast chats use their own preference while
                    // DM keeps pref_chat_preview; in the foreground pref_in_app_preview decides
                    // for every chat type.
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

                    // lastTime keeps the time of the first message iterated and is passed to
                    // notifyAppSingle; it stays 0 only if no message is iterated.
                    long lastTime = 0;
                    if (showPreview) {
                        int i = 0;
                        for (ChatMessage chatMessage : messages) {
                            i += 1;
                            if (lastTime == 0)
                                lastTime = chatMessage.getTimeStamp();
                            if (chatMessage.getTimeStamp() > newestTime) {
                                newestTime = chatMessage.getTimeStamp();
                            }
                            String actionTitle = ViewUtils.getMessageActionText(AppController.getInstance(), chatMessage, chatType);
                            String actionName = AppController.getInstance().getString(R.string.user);
                            AccountProfile accountProfile = chatMessage.getAuthor();
                            if (accountProfile != null) {
                                actionName = accountProfile.getDisplayNameOrDefault(false);
                            }
                            if (!chatType.equals("DM")) {
                                String channelName;
                                // A non-null but empty title is used as is here, unlike the
                                // isEmpty fallback that produced the notification title.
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
                                // In group and broadcast chats, each line becomes "author: text"
                                // and the speaker shown is the chat name, so every line appears
                                // under the chat.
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

                            // Only the first five messages go into text and style, while size
                            // still counts all of them: 8 messages show 5 lines under a title that
                            // says 8.
                            if (i == 5) {
                                break;
                            }
                        }
                    } else {
                        // Without preview, newestTime is left unchanged for this chat, so only the
                        // summary step below can raise it.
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

                    // The title reads "Title (N ...)" with the plural picked from size, the full
                    // count for this chat.
                    style.setConversationTitle(String.format("%1$s (%2$s)",
                            title, AppController.getInstance().getResources().getQuantityString(
                                    R.plurals.notification_messages,
                                    size, size)));

                    Bitmap avatar = ImageUtils.getContactAvatar(
                            avatarFile, title);

                    AppNotificationManager.getInstance().notifyAppSingle(chat.getNotificationId(),
                            lastTime, chatType, size, title, text.toString(), style, chat.getNotifyOptions(), avatar);

                    // totalSize adds the full count of each posted chat, not the at most five
                    // lines shown, and feeds the summary below.
                    totalSize += size;
                }

                // summary notification built from the newest chat
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Channel chat = chats.first();
                    if (chat == null) {
                        // Returning ends the queued task, so no summary is posted.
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
                        // Unlike the per-chat loop, a DM without a peer leaves title null here,
                        // since no fallback string is applied.
                        AccountProfile account = chat.getPeer();
                        if (account != null) {
                            title = account.getDisplayNameOrDefault(false);
                            avatarFile = account.getFirstContactId();
                        }
                    }

                    NotificationCompat.Style style = null;
                    r00<ChatMessage> messageList;
                    String longText = null;
                    if (chat.getNotifyMode() == 0) {
                        messageList = chat.getLinkedMessages().u().s("status", 2)
                                .U("author.accountId", getAccountId())
                                .A("timeStamp", lastTimeSent)
                                .R()
                                .B("type", new Integer[]{1000, 1004})
                                .X("timeStamp", Sort.DESCENDING)
                                .v();
                    } else {
                        messageList = chat.getLinkedMessages().u()
                                .s("status", 2)
                                .t("mentions.value", getAccountId())
                                .U("author.accountId", getAccountId())
                                .A("timeStamp", lastTimeSent)
                                .R()
                                .B("type", new Integer[]{1000, 1004})
                                .X("timeStamp", Sort.DESCENDING)
                                .v();
                    }
                    // The summary chat may have no matching messages even though it was listed;
                    // the summary is then skipped.
                    if (messageList.size() == 0) {
                        return; }
                    // Same preference rule as the per-chat loop, applied to the chat taken for the
                    // summary.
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
                        // A single message gets BigTextStyle with its full text; two or more get
                        // an InboxStyle list.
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
                            // The summary counts totalSize across every chat and chats.size()
                            // chats, including chats skipped in the loop because they had no
                            // messages.
                            longText = String.format(AppController.getStringRes(
                                    R.string.notification_messages_text),
                                    AppController.getInstance().getResources().getQuantityString(
                                            R.plurals.notification_messages, totalSize, totalSize),
                                    AppController.getInstance().getResources().getQuantityString(
                                            R.plurals.notification_from_chats, chats.size(), chats.size()));

                            // messageList holds at least two entries in this branch, so this is
                            // min(10, size): 3 messages give 3 lines and 14 give 10, and get(i)
                            // stays in range.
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

                    // newestTime is the largest message time seen in either pass, starting from
                    // pref_notification_last.
                    AppNotificationManager.getInstance().notifyAppGroup(chat.getNotificationId(),
                            chatType, totalSize, title, longText, style, newestTime, avatar);
                }
            }
        });
    }

    public void postUpdate(final String messageId, final String fullPath, final int resultCode) {
        executor.post(() -> updateFileUploadStatus(messageId, resultCode, fullPath));
    }

    public void onChatUpdated(final String chatId) {
        executor.post(() -> ChatManager.this.applyPendingMessage(chatId));
    }

    public void forwardMessage(final String chatId, final String messageId) {
        if (chatId == null) {
            return; }
        if (messageId == null) {
            return; }

        realm.R0(new a00.b() {
            @Override
            public void a(a00 realm) {
                ChatMessage message = realm.e1(ChatMessage.class).t("id", messageId).x();
                if (message != null) {
                    // sourceId is passed along with every forwarded type.
                    String sourceId = message.getSourceId();
                    // only text messages may come without media
                    if (message.getMedia() == null && message.getType() != 1) {
                        return;
                    }
                    MediaAttachment media = message.getMedia();
                    switch (message.getType()) {
                        case 1: {
                            // Text and entities are read here and captured, so the main-thread
                            // send does not touch the message itself.
                            String text = message.getText();
                            ArrayList<MessageMethods.MessageEntity> entities = new ArrayList<>();
                            for (TextEntity entity : message.getEntities()) {
                                entities.add(ChatManager.toMessageEntity(entity));
                            }
                            AppController.postToMain(() -> ChatManager.getInstance().sendTextMessage(text, chatId, sourceId, entities));
                            break;
                        }
                        case 2: {
                            String path = media.getLocalPath();
                            // If the local file is missing, nothing is forwarded and no error is
                            // reported.
                            if (path != null && new File(path).exists()) {
                                ArrayList<String> paths = new ArrayList<>();
                                paths.add(path);
                                AppController.postToMain(() -> ChatManager.getInstance().sendImageMessage(chatId, paths, sourceId));
                            }
                            break;
                        }
                        case 3: {
                            String path = media.getLocalPath();
                            if (path != null && new File(path).exists()) {
                                AppController.postToMain(() -> ChatManager.getInstance().sendVideoMessage(chatId, path, sourceId));
                            }
                            break;
                        }
                        case 5: {
                            // Only these four fields are copied into a new object, so the
                            // main-thread send does not read the original media instance.
                            MediaAttachment copy = new MediaAttachment();
                            copy.setLocalPath(media.getLocalPath());
                            copy.setFileName(media.getFileName());
                            copy.setMimeType(media.getMimeType());
                            copy.setFileSize(media.getFileSize());
                            AppController.postToMain(() -> ChatManager.getInstance().sendMediaMessage(chatId, copy, sourceId));
                            break;
                        }
                        case 6: {
                            String title = media.getTitle();
                            LatLng location = new LatLng(media.getLatitude(), media.getLongitude());
                            AppController.postToMain(() -> ChatManager.getInstance().sendLocationMessage(chatId, title, location.latitude, location.longitude, sourceId));
                            break;
                        }
                        case 7: {
                            String title = media.getTitle();
                            String description = media.getDescription();
                            String phoneNumber = media.getPhoneNumber();
                            // A contact without a phone number is not forwarded.
                            if (phoneNumber != null) {
                                AppController.postToMain(() -> ChatManager.getInstance().sendContactMessage(chatId, title, description, phoneNumber, sourceId));
                            }
                            break;
                        }
                        case 8: {
                            String title = media.getTitle();
                            AppController.postToMain(() -> ChatManager.getInstance().sendStickerMessage(chatId, title, sourceId));
                            break;
                        }
                        case 9: {
                            String path = media.getLocalPath();
                            if (path != null && new File(path).exists()) {
                                ArrayList<String> paths = new ArrayList<>();
                                paths.add(path);
                                AppController.postToMain(() -> ChatManager.getInstance().sendFileMessage(chatId, paths, sourceId));
                            }
                            break;
                        }
                        // Type 10 is sent as plain text with no entities, unlike type 1.
                        case 10: {
                            String text = message.getText();
                            AppController.postToMain(() -> ChatManager.getInstance().sendTextMessage(text, chatId, sourceId, null));
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }, new a00.b.b_2() {
            @Override
            public void a() {
                Log.d(ChatManager.getLogTag(), "forvardMessage: onSucces");
            }
        }, new a00.b.a() {
            @Override
            public void a(Throwable error) {
                Log.e(ChatManager.getLogTag(), "forvardMessage: onError : ", error);
            }
        });
    }

    public void mergeMemberRoles(final String cid, final String defaultRole) {
        executor.post(() -> {
            a00 realm = a00.U0();
            // Everything up to realm.p() runs between beginTransaction and that call, including
            // the case where no chat matches.
            realm.beginTransaction();

            Channel chat = realm.e1(Channel.class).t("channelId", cid).x();
            if (chat != null) {
                AccountDetails oldMember = chat.getRoles().v().t("name", defaultRole).x();
                if (oldMember != null) {
                    // members of the removed role move to the default role of the chat
                    if (oldMember.getMembers().size() > 0) {
                        ChannelMethods.Roles role = ChannelMethods.Roles.MEMBER;
                        if (chat.getType().equals("Broadcast")) {
                            role = ChannelMethods.Roles.SUBSCRIBER;
                        }

                        AccountDetails detail = chat.getRoles().v().t("name", role.name).x();
                        // When the target role is absent, it is created with that role's name and
                        // permissions before members are added.
                        if (detail == null) {
                            detail = realm.M0(new AccountDetails());
                            detail.setName(role.name);
                            detail.getPermissions().addAll(Arrays.asList(role.permissions));
                        }
                        detail.getMembers().addAll(oldMember.getMembers());
                    }

                    // The old role leaves the chat's role list whether or not it had members.
                    chat.getRoles().remove(oldMember);
                    oldMember.p4();
                }
                chat.setUpdateTime(chat.getUpdateTime());
            }

            realm.p();
            realm.close();
        });
    }

    public r00<Channel> getActiveChannels() {
        return queryDirectChannels().u().r("kicked", false)
                .U("owner.accountStatus", "DELETED").v();
    }

    public void saveChannels(final ChannelMethods.PublicChannel[] channels) {
        // Nothing is saved without an account id; channels must be non-null, since its length is
        // read before any work is queued.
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

    public r00<ChatMessage> getRecentMessages(boolean onlyCalls) {
        // onlyCalls adds the callDirection "in" and callTime 0 conditions; both branches use the
        // same ordering and channelId arguments.
        if (onlyCalls) {
            return realm.e1(ChatMessage.class).b()
                    .s("type", 200)
                    .t("options.callDirection", "in")
                    .s("options.callTime", 0)
                    .X("timeStamp", Sort.DESCENDING).p()
                    .o("channelId").w();
        } else {
            return realm.e1(ChatMessage.class).b()
                    .s("type", 200)
                    .X("timeStamp", Sort.DESCENDING).p()
                    .o("channelId").w();
        }
    }
}
