package unnamed;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import app.utils.protocols.ApiMethods;
import app.utils.protocols.ChannelMethods;
import app.utils.protocols.MessageMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.SystemMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.protocol.WebSocketProtocol;
import tj.takom.salom.utils.ImageUtils;

/**
 * Builds outgoing chat messages of each kind into a00, attaches them to their channel, and issues
 * message requests over WebSocketClient.
 */
public class ChatManager {
    public static final String TAG;
    public static volatile DispatchQueue executor;
    public static ChatManager instance;
    public static String currentAccountId;
    public static long lastSyncTime;
    public static boolean isSyncing;
    /**
     * Request counts per message id, raised by loadSpecificMessage.
     */
    public Map<String, Integer> counters = new HashMap<>();
    public final a00 realm = a00.U0();

    /**
     * Every path in filePaths goes through one R0 call. Files that are missing, are not regular
     * files, or are too large are skipped, and the rest are still sent. If channelId matches no
     * channel, nothing is written.
     */
    public void sendPhotos(final String channelId, final ArrayList<String> filePaths, final String text) {
        if (channelId == null || filePaths == null || filePaths.size() == 0) return;

        this.realm.R0(r -> {
            for (String filePath : filePaths) {
                final File file = new File(filePath);

                // files larger than 250 MB are skipped
                if (file.exists() && file.isFile() && (262144000 >= file.length())) {
                    // The channel is looked up again for each file, so a missing channel skips
                    // every file without an error.
                    Channel channel = r.e1(Channel.class).t("id", channelId).x();
                    if (channel != null) {
                        String extension = ViewUtils.getFileExtension(file);
                        // message type by extension: 3 video, 2 photo, 11 animation, 9 document
                        int type = 9;
                        // Matching is exact and case-sensitive. Any other extension, including
                        // upper-case forms, falls through to type 9.
                        if (extension.equals("mp4") || extension.equals("3gp") || extension.equals("avi") || extension.equals("webm") || extension.equals("mkv"))
                            type = 3;
                        else if (extension.equals("bmp") || extension.equals("jpeg") || extension.equals("jpg") || extension.equals("png") || extension.equals("webp"))
                            type = 2;
                        else if (extension.equals("gif"))
                            type = 11;

                        // Called before the new message is created, so it works on the channel
                        // without msg.
                        ChatManager.updateLastMessageOf(ChatManager.this, r, channel);

                        ChatMessage msg = r.M0(new ChatMessage());
                        msg.setText(text);
                        msg.setType(type);
                        msg.setSender(getChannelStateOf(ChatManager.this, r, getAccountId()));
                        msg.setChannelId(channel.getId());

                        CallSession session = r.N0(new CallSession(msg.getId()));
                        if (type != 2 && type != 11) {
                            if (type == 3) {
                                int duration = 0;
                                double width = 0, height = 0;
                                try {
                                    Uri filePathUri = Uri.parse(filePath);
                                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                    retriever.setDataSource(AppController.getInstance(), filePathUri);
                                    String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                    String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                    String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                    // The values are parsed in order. If one throws, the catch
                                    // leaves it and the later ones at 0.
                                    duration = (durationStr != null && !durationStr.isEmpty()) ? Integer.parseInt(durationStr) : 0;
                                    height = (heightStr != null && !heightStr.isEmpty()) ? Double.parseDouble(heightStr) : 0;
                                    width = (widthStr != null && !widthStr.isEmpty()) ? Double.parseDouble(widthStr) : 0;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The duration is in milliseconds, and integer division truncates,
                                // e.g. 1999 ms gives 1. Zero or negative durations are stored as
                                // 0.
                                session.updatePosition(duration > 0 ? (duration / 1000) : 0);
                                // Height goes to updateScore and width to updateVolume.
                                // sendLocalVideo and sendTinyVideo use the same mapping.
                                session.updateScore(height);
                                session.updateVolume(width);
                                // The video branch stores filePath as given, while the type 9
                                // branch stores the absolute path.
                                session.updateImageUrl(filePath);
                                // The 250 MB check above (262144000 = 250 × 1024 × 1024 bytes)
                                // keeps the length well below Integer.MAX_VALUE (2147483647), so
                                // this int cast cannot overflow. A file of exactly 262144000 bytes
                                // still passes.
                                session.updateCapacity((int) file.length());
                                session.updateDisplayName(file.getName());
                                try {
                                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
                                    if (bitmap != null) {
                                        // The frame is scaled to 90 × 90 and saved. Its path
                                        // becomes the description. The bitmap is recycled only
                                        // after the save has read it.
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
                            // Photos and GIFs take their size, URL, dimensions and description
                            // from the generated result rather than from the file.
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
                        // Here the summary is the bare extension. sendLocalVideo stores a MIME
                        // type instead.
                        session.updateSummary(extension);
                        msg.setAttachment(session);
                        msg.setCreatedAt(System.currentTimeMillis());


                        channel.getMessages().add(msg);
                        ChatManager.attachMessageOf(ChatManager.this, channel, msg);
                        channel.setUpdatedAt(System.currentTimeMillis());
                    }
                }
            }
        }, new a00.b.b_2() {
            @Override
            public void a() {
                Log.d(ChatManager.getLogTag(), "sendPhotos: onSucces");
                // After the write's success callback, pending messages are flushed.
                flushPendingQueue();
            }
        }, new a00.b.a() {
            @Override
            public void a(Throwable error) {
                Log.e(ChatManager.getLogTag(), "sendPhotos: onError : ", error);
            }
        });
    }

    /**
     * Requests a page of 50 messages in the "before" direction from messageId.
     */
    public void loadMessagesBefore(String chatId, String messageId) {
        AppController.postToMain(() -> {
            WebSocketClient.getInstance()
                    .sendRequest(ProtocolMethods.requestGetMessage,
                            new MessageMethods.Request.GetMessage(chatId, messageId, 50, "before"));
        });
    }

    /**
     * Type 10 message with status 3. The phone number is kept as the subtitle of a ProfileRecord
     * attached to the message.
     */
    public void sendSms(final String chatId, final String messageId, final String phoneNumber, final String text) {
        if (messageId == null || chatId == null || getAccountId() == null || phoneNumber == null) return;

        this.realm.R0(r -> {
            Channel channel = r.e1(Channel.class).t("id", chatId).x();
            if (channel != null) {
                ChatManager.updateLastMessageOf(ChatManager.this, r, channel);

                ChatMessage msg = r.M0(new ChatMessage());
                msg.setText(text);
                msg.setType(10);
                msg.setSender(ChatManager.getChannelStateOf(ChatManager.this, r, getAccountId()));
                msg.setChannelId(channel.getId());
                msg.setRemoteId(messageId);
                msg.setStatus(3);
                msg.setCreatedAt(System.currentTimeMillis());

                CallSession file = r.M0(new CallSession(msg.getId()));
                ProfileRecord botRecord = r.M0(new ProfileRecord());
                botRecord.setSubtitleText(phoneNumber);
                file.updateAccount(botRecord);
                msg.setAttachment(file);

                channel.getMessages().add(msg);
                ChatManager.attachMessageOf(ChatManager.this, channel, msg);
                channel.setUpdatedAt(System.currentTimeMillis());
            }

        }, new a00.b.b_2() {
            @Override
            public void a() {
                Log.d(ChatManager.getLogTag(), "sendSMS: onSuccess");
                flushPendingQueue();
            }
        }, new a00.b.a() {
            @Override
            public void a(Throwable error) {
                Log.e(ChatManager.getLogTag(), "sendSMS: onError", error);
            }
        });
    }

    public void loadSpecificMessage(String channelId, String messageId, WebSocketProtocol.CallBack callBack) {
        if (counters.get(messageId) == null)
            counters.put(messageId, 1);

        // On the first call for a messageId the count goes 1 and then 2, so one request leaves 2
        // and the next leaves 3.
        counters.put(messageId, counters.get(messageId) + 1);
        AppController.postToMain(() -> WebSocketClient.getInstance()
                .sendRequest(ProtocolMethods.requestGetMessage,
                        new MessageMethods.Request.GetMessage(channelId, messageId, 1, "specific"), callBack));
    }

    /**
     * Nothing is written unless both the sticker and the channel exist locally. fileId becomes the
     * message text and may be null.
     */
    public void sendSticker(final String chatId, final String stickerId, final String fileId) {
        if (chatId == null || stickerId == null) return;

        this.realm.R0(r -> {
            Sticker sticker = r.e1(Sticker.class).t("stickerId", stickerId).x();
            Channel channel = r.e1(Channel.class).t("id", chatId).x();

            if (channel != null && sticker != null) {
                updateLastMessageOf(ChatManager.this, r, channel);

                ChatMessage msg = r.M0(new ChatMessage());
                msg.setText(fileId);
                msg.setType(8);
                msg.setSender(getChannelStateOf(ChatManager.this, r, getAccountId()));
                msg.setChannelId(channel.getId());
                CallSession attachment = r.N0(new CallSession(msg.getId()));
                attachment.updateDisplayName(stickerId);
                attachment.updateSummary(sticker.getSummary());
                msg.setAttachment(attachment);

                msg.setStatus(3);
                msg.setCreatedAt(System.currentTimeMillis());

                channel.getMessages().add(msg);
                attachMessageOf(ChatManager.this, channel, msg);
                channel.setUpdatedAt(System.currentTimeMillis());
            }
        }, new a00.b.b_2() {
            @Override
            public void a() {
                Log.d(ChatManager.getLogTag(), "sendSticker: onSucces");
                flushPendingQueue();
            }
        }, new a00.b.a() {
            @Override
            public void a(Throwable error) {
                Log.e(ChatManager.getLogTag(), "sendSticker: onError : ", error);
            }
        });
    }

    public ChatMessage getMessage(String messageId) {
        a00 r = a00.U0();
        ChatMessage message = r.e1(ChatMessage.class).t("messageId", messageId).x();
        r.close();
        return message;
    }

    /**
     * Type 11 message with status 3 built from a TinyMP4 link. The attachment keeps the link URL,
     * preview, size and location.
     */
    public void sendTinyVideo(String chatId, String location, ApiMethods.TinyMP4 animationLink, String text) {
        if (chatId == null || animationLink == null) return;

        this.realm.R0(r -> {
            Channel channel = r.e1(Channel.class).t("id", chatId).x();
            if (channel != null) {
                updateLastMessageOf(ChatManager.this, r, channel);

                // an earlier attachment with the same remote file that is already stored locally
                CallSession cachedFile = r.e1(CallSession.class).t("remoteUrl", animationLink.url).G("localUrl").x();

                final ChatMessage msg = r.M0(new ChatMessage());
                msg.setText(text);
                msg.setType(11);
                msg.setSender(getChannelStateOf(ChatManager.this, r, getAccountId()));
                msg.setChannelId(channel.getId());
                CallSession file = r.N0(new CallSession(msg.getId()));
                // As elsewhere in this class, updateVolume takes the width-like value and
                // updateScore the height, so dims[0] and dims[1] keep that order.
                file.updateVolume(animationLink.dims[0].doubleValue());
                file.updateScore(animationLink.dims[1].doubleValue());
                file.updateCapacity(animationLink.size);
                file.updateSummary("video/mp4");
                file.updateUrl(animationLink.url);
                file.updateCaption(animationLink.preview);
                file.updateLocation(location);
                msg.setStatus(3);
                msg.setAttachment(file);
                msg.setCreatedAt(System.currentTimeMillis());

                channel.getMessages().add(msg);
                ChatManager.attachMessageOf(ChatManager.this, channel, msg);

                // With no earlier local copy, the preview is queued for download under the new
                // message id. Otherwise the existing image and description are reused and nothing
                // is downloaded.
                if (cachedFile == null) {
                    // The id is copied into a local string so the posted lambda holds only that
                    // string, not msg.
                    String remoteId = msg.getId();
                    AppController.postToMain(() -> {
                        FileTransferManager.getInstance().enqueueDownload(animationLink.preview, remoteId, null, 2, "/small", true, true);
                    });
                } else {
                    file.updateImageUrl(cachedFile.getImageUrl());
                    file.updateDescription(cachedFile.getDescription());
                }
                channel.setUpdatedAt(System.currentTimeMillis());


            }
        }, new a00.b.b_2() {
            @Override
            public void a() {
                Log.d(ChatManager.getLogTag(), "sendVideo: onSuccess");
                flushPendingQueue();
            }
        }, new a00.b.a() {
            @Override
            public void a(Throwable error) {
                Log.e(ChatManager.getLogTag(), "sendVideo: onError", error);
            }
        });
    }
    public void onReady(SystemMethods.Notifications.WSReady event) {
        // Queued messages are flushed first. The rest of the transaction work is posted to
        // executor.
        ChatManager.getInstance().flushPendingQueue();
        executor.post(() -> {
            try {
                // The token is only set up from the second app open onward.
                if (AppController.getInstance().getIntPref("pref_app_open_count", 0) > 1) {
                    AppController.getInstance().initFcmToken();
                }

                if (AppController.getInstance().getBooleanPref("pref_wake_up", false)) {
                    // The flag is reset before the event is sent, so one set flag yields one
                    // event.
                    AppController.getInstance().putBooleanPref("pref_wake_up", false);
                    AppController.getInstance().sendExportEvent("PushNotification");
                }

                a00 r = a00.U0();
                r.beginTransaction();

                // Active DM channels get their remote id set to their own id.
                for (Channel channel : r.e1(Channel.class).t("type", "DM").r("active", Boolean.TRUE).v()) channel.setRemoteId(channel.getId());

                // send the seen state that could not be sent while offline
                for (Channel channel : r.e1(Channel.class).G("notSendedSeenId").r("active", Boolean.TRUE).v()) {
                    // The id and last seen value are copied out so the posted lambda does not read
                    // channel after the transaction ends.
                    final String chatId = channel.getId();
                    final String lastSeen = channel.getLastSeenId();

                    AppController.postToMain(() -> {
                        ChannelMethods.Request.ChannelUpdate task = new ChannelMethods.Request.ChannelUpdate(chatId);
                        task.lastSeen = lastSeen;
                        WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestChannelUpdate, task);
                    });
                    // The flag is cleared as soon as the request is posted. The outcome of the
                    // send is not awaited.
                    channel.setNotSendedSeenId(null);
                }

                // Both loops above write inside the one transaction begun after a00.U0().
                r.p();
                r.close();
            } catch (Exception e) {
                AppController.logError(TAG, "WSConnected: " + e.getMessage());
            }
        });

        // With no current account, the account id from the ready event is used to log in.
        if (getAccountId() == null)
            AccountRepository.getInstance().login(event.accountID);

        if (event.sessionID != null) AppController.getInstance().setSession(event.sessionID);

        // Contacts are synced only when both preferences are true. Each preference defaults to
        // true.
        if(AppController.getInstance().getBooleanPref("pref_contact_need_sync", true) && AppController.getInstance().getBooleanPref("pref_sync_contacts", true))
            ContactsRepository.getInstance().requestContactsSync(true);

        AppController.getInstance().requestInitialData();
    }

    public final void loadMessageAndUpdate(String channelId, String messageId, int type, boolean isPublic) {
        // Fetches the single message and passes its result, with the channel id, visibility and
        // type, to handleGetMessageResult.
        loadSpecificMessage(channelId, messageId, pResult -> handleGetMessageResult(channelId, isPublic, type, pResult));
    }



    /**
     * Type 1 message with status 3. messageId becomes the remote id and is also used for its link
     * items.
     */
    public void sendTextMessage(final String messageId, final String chatId, final String text, final ArrayList<MessageMethods.MessageEntity> entities) {
        if (messageId == null || chatId == null || getAccountId() == null) return;

        this.realm.R0(r -> {
            Channel channel = r.e1(Channel.class).t("id", chatId).x();
            if (channel != null) {
                ChatManager.updateLastMessageOf(ChatManager.this, r, channel);

                ChatMessage msg = r.M0(new ChatMessage());
                msg.setRemoteId(messageId);
                msg.setText(text);
                msg.setType(1);
                msg.setSender(getChannelStateOf(ChatManager.this, r, getAccountId()));
                msg.setChannelId(channel.getId());
                msg.setStatus(3);
                msg.setCreatedAt(System.currentTimeMillis());

                channel.getMessages().add(msg);
                attachMessageOf(ChatManager.this, channel, msg);
                channel.setUpdatedAt(System.currentTimeMillis());

                // With null entities, no links are added.
                if (entities != null) {
                    ArrayList<LinkItem> links = createLinkItems(r, channel, messageId, entities);
                    for (LinkItem l : links) msg.getLinks().add(r.M0(l));
                }

                // Saved last, after the links are attached.
                saveMessageOf(ChatManager.this, msg);
            }
        }, new a00.b.b_2() {
            @Override
            public void a() {
                Log.d(ChatManager.getLogTag(), "sendTextMessage: onSuccess");
                flushPendingQueue();
            }
        }, new a00.b.a() {
            @Override
            public void a(Throwable error) {
                Log.e(ChatManager.getLogTag(), "sendTextMessage: onError", error);
            }
        });
    }


    /**
     * Sends one video file as a type 3 message, reading duration, size and rotation from its
     * metadata.
     */
    public void sendLocalVideo(final String chatId, final String filePath, final String text) {
        if (chatId == null || filePath == null) return;

        this.realm.R0(r -> {
            final File file = new File(filePath);

            // files larger than 250 MB are skipped
            if (file.exists() && file.isFile() && (262144000 >= file.length())) {
                Channel channel = r.e1(Channel.class).t("id", chatId).x();
                if (channel != null) {
                    ChatManager.updateLastMessageOf(ChatManager.this, r, channel);

                    ChatMessage msg = r.M0(new ChatMessage());
                    msg.setText(text);
                    msg.setType(3);
                    msg.setSender(getChannelStateOf(ChatManager.this, r, getAccountId()));
                    msg.setChannelId(channel.getId());

                    CallSession session = r.N0(new CallSession(msg.getId()));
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
                        // This reads the rotation key, in degrees, and it is stored through
                        // updateSize. side stays null when the key is absent, or when an earlier
                        // parse throws and skips this line.
                        String sizeStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                        // The values are parsed in order. If one throws, the catch leaves it and
                        // every later value at its default, e.g. a bad duration leaves height,
                        // width and side unset.
                        duration = (durationStr != null && !durationStr.isEmpty()) ? Integer.parseInt(durationStr) : 0;
                        height = (heightStr != null && !heightStr.isEmpty()) ? Double.parseDouble(heightStr) : 0;
                        width = (widthStr != null && !widthStr.isEmpty()) ? Double.parseDouble(widthStr) : 0;
                        side = sizeStr != null ? Integer.parseInt(sizeStr) : null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Milliseconds become whole seconds, e.g. 61500 ms gives 61. Zero or negative
                    // durations become 0.
                    session.updatePosition(duration > 0 ? (duration / 1000) : 0);
                    session.updateSize(side);
                    session.updateScore(height);
                    session.updateVolume(width);
                    // The size check at the top keeps file.length() at or below 262144000, so the
                    // int cast cannot overflow.
                    session.updateCapacity((int) file.length());
                    session.updateImageUrl(file.getAbsolutePath());
                    session.updateDisplayName(file.getName());
                    session.updateSummary(ViewUtils.getMimeType(file));
                    try {
                        // A failed thumbnail leaves the description unset but does not stop the
                        // message from being written.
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
        }, new a00.b.b_2() {
            @Override
            public void a() {
                Log.d(ChatManager.getLogTag(), "sendVideo: onSuccess");
                flushPendingQueue();
            }
        }, new a00.b.a() {
            @Override
            public void a(Throwable error) {
                Log.e(ChatManager.getLogTag(), "sendVideo: onError", error);
            }
        });
    }



}
