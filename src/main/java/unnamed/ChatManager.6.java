package unnamed;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;
import app.utils.protocols.MessageMethods;

import io.realm.Case;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.protocol.WebSocketProtocol;

public class ChatManager {
    public static final String TAG;

    public static ChatManager instance;
    /**
     * volatile, so a queue assigned on one thread is seen by the threads that post to it.
     */
    public static volatile DispatchQueue executor;
    public static String currentAccountId;
    public static long lastSyncTime;
    public static boolean isSyncing;
    public final a00 realm = a00.U0();

    /**
     * When several channels share an id, the one with the newest timeStamp is returned; null when
     * none matches.
     */
    public Channel findChat(String channelId) {
        return realm.e1(Channel.class)
                .equalTo("id", channelId)
                .sort("timeStamp", Sort.DESCENDING)
                .findFirst();
    }

    // hand the fetched messages over to the background queue
    public void handleMessagesResult(MessageMethods.Request.GetMessage.Result result, boolean notify, String chatId) {
        // Nothing is posted when no account is set or the result holds no messages.
        if (getAccountId() == null || result.messages.length <= 0) return;
        // A one-element array lets saveFetchedMessages change the flag, which a lambda cannot do
        // with a captured local. It starts false.
        boolean[] pinnedMessage = new boolean[1];
        pinnedMessage[0] = false;
        // Saving runs later on executor, so this method returns before the messages are stored.
        ChatManager.executor.post(() -> saveFetchedMessages(result, pinnedMessage, notify));
    }

    // attachments of a chat, newest first
    public r00<ChatMessage> getAttachmentsQuery(String chatId, Integer[] type) {
        Channel record = realm.e1(Channel.class).equalTo("id", chatId)
                .findFirst();
        if (record != null) {
            // type must hold at least one element, since an empty array fails at type[0]. Both
            // branches chain the same J("state", 2) call and newest-first order.
            if (type.length > 1) {
                return record.getMessages()
                        .v()
                        .J("state", 2)
                        .beginGroup()
                            .in("type", type)
                        .endGroup()
                        .findAll()
                        .j("timeStamp", Sort.DESCENDING);
            }
            return record.getMessages()
                    .v()
                    .equalTo("type", type[0])
                    .J("state", 2)
                    .findAll()
                    .j("timeStamp", Sort.DESCENDING);
        }
        // Returns null, not an empty result, when the chat does not exist.
        return null;
    }

    // search chats
    public ArrayList<Channel> searchChats(String sting) {
        ArrayList<Channel> results = new ArrayList<>();
        // A null term or one shorter than two characters skips filtering and returns all active
        // channels.
        if (sting != null && sting.length() >= 2) {

            r00<Channel> channels1 = realm.e1(Channel.class)
                    .beginGroup()
                    .equalTo("kicked", false)
                    .U("type", "DM")
                    .endGroup()
                    .O("searchTitle", "*" + sting + "*", Case.INSENSITIVE)
                    .sort("pinned", Sort.DESCENDING, "timeStamp", Sort.DESCENDING)
                    .findAll();
            results.addAll(channels1);

            // Direct chats are matched through their owner: first a contact record whose name or
            // last name contains the term, then display name, username and last-seen text.
            r00<Channel> results1 = realm.e1(Channel.class)
                    .equalTo("active", true)
                    .equalTo("kicked", false)
                    .equalTo("type", "DM")
                    .findAll();
            for (Channel record : results1) {
                boolean include = false;
                if (record.getOwner() != null) {
                    AccountProfile accountProfile = record.getOwner();
                    // Owners flagged as deleted never match, whatever their names.
                    if (!accountProfile.isDeleted()) {
                        UserRecord recordNumber = realm.e1(UserRecord.class).beginGroup()
                                        .O("searchName", "*" + sting + "*", Case.INSENSITIVE)
                                        .or()
                                        .O("searchLastName", "*" + sting + "*", Case.INSENSITIVE)
                                        .endGroup()
                                        .equalTo("phoneNumbers.accountIds.value", accountProfile.getAccountId())
                                        .findFirst();
                        if (recordNumber != null) {
                            include = true;
                        }
                        else if (accountProfile.getDisplayNameOrDefault(false).contains(sting)) {
                            include = true;
                        }
                        else if (accountProfile.getUsername() != null && accountProfile.getUsername().toLowerCase().contains(sting)) {
                            include = true;
                        }
                        else if (accountProfile.getLastSeenText() != null && accountProfile.getLastSeenText().toLowerCase().contains(sting)) {
                            include = true;
                        }

                    }
                }
                if (include) {
                    results.add(record);
                }
            }
            // The Saved chat is found by its localized label, so the match follows the device
            // language.
            String SAVED_MESSAGES = AppController.getInstance().getString(R.string.saved_messages).toLowerCase();
            if (SAVED_MESSAGES.contains(sting)) {
                Channel record = realm.e1(Channel.class)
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
        return realm.e1(Channel.class)
                .equalTo("owner.accountId", accountId)
                .equalTo("type", "DM")
                .findFirst();
    }

    //send stream
    public void sendMedia(final String chatId, final ArrayList<Uri> sendUris, final ArrayList<String> sendPaths, final String mimetype, final String text) {
        if (chatId == null) {
            return;
        }
        // At least one of the two lists must be non-null. Null or empty entries inside them are
        // skipped later.
        if ((sendUris == null) && (sendPaths == null)) {
            return;
        }
        // Copies are taken on the calling thread, so later changes to the caller's lists do not
        // reach the callback below.
        final ArrayList<String> pathCopy = new ArrayList<>();
        final ArrayList<Uri> uriCopy = new ArrayList<>();
        if (sendPaths != null) {
            pathCopy.addAll(sendPaths);
        }
        if (sendUris != null) {
            uriCopy.addAll(sendUris);
        }

        realm.R0(new a00.b() {
            @Override
            public void a(a00 bgRealm) {
                ArrayList<String> pathList = new ArrayList<>();
                if (sendPaths != null) {
                    for (int i = 0; i < pathCopy.size(); i++) {
                        String path = pathCopy.get(i);
                        Log.d(ChatManager.getLogTag(), "sendEny: path = " + path);
                        if (path == null || path.length() == 0) {
                            continue;
                        }
                        // Paths for which ViewUtils.isAppPrivateFile returns true are never sent.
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
                        // When no real path is found, the content is copied into the cache with an
                        // extension taken from mimetype; "image/jpeg", for example, gives "jpg".
                        // An unknown or null type falls back to "txt".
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
                // Path inputs come first, then URI inputs, each in their original order.
                // sendPhotos is posted to the main thread even when every item was skipped and the
                // list is empty.
                AppController.postToMain(() -> ChatManager.getInstance().sendPhotos(chatId, pathList, text));
            }
        }, new a00.b.b_2() {
            @Override
            public void a() {
                Log.d(ChatManager.getLogTag(), "sendEny: onSucces");
            }
        }, new a00.b.a() {
            @Override
            public void a(Throwable error) {
                Log.e(ChatManager.getLogTag(), "sendEny: onError : ", error);
            }
        });
    }

    public void downloadPendingMedia(){

        // Without a network nothing is posted, so no state changes happen on this call.
        if(!ViewUtils.isNetworkAvailable(AppController.getInstance())){
            return;
        }

        executor.post(() -> {
            try {
                // The task gets its own instance from a00.U0() and closes it at the end, rather
                // than using the realm field.
                a00 database = a00.U0();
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
                // The loop below ties 2 to the photo preferences, 3 to video, 4 to audio, 9 to
                // files and 11 to gifs. Type 5 has no preference and is queued on every run.
                Integer[] types = new Integer[]{2, 3, 4, 5, 9, 11};
                // This narrows the loop to non-kicked channels with at least one matching message.
                // The per-message query below repeats the same filters and adds J("state", 2).
                r00<Channel> channels = database.e1(Channel.class)
                        .equalTo("kicked", false)
                        .beginGroup()
                        .equalTo("messages.attachStatus", 0)
                        .in("messages.type", types)
                        .endGroup()
                        .findAll();
                for (Channel record : channels) {
                    for (ChatMessage each : record.getMessages().v()
                            .equalTo("attachStatus", 0)
                            .in("type", types)
                            .J("state", 2)
                            .findAll()) {
                        int type = each.getType();
                        boolean autoDownload = false;
                        // A full download is considered only when the global switch is on and the
                        // file named by the attachment subtitle is not already on disk.
                        if (pref_auto_download_media && (each.getAttachment() == null || each.getAttachment().getSubtitle() == null || !new File(each.getAttachment().getSubtitle()).exists())) {
                            // Network types 0 and 9 use the mobile preferences and are skipped
                            // entirely while roaming; type 1 uses the Wi-Fi ones. Any other type
                            // leaves autoDownload false, so only previews and type 5 are queued.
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
                        // Messages with no attachment or no subtitle are never queued, since every
                        // enqueue call below reads the subtitle.
                        if (each.getAttachment() == null || each.getAttachment().getSubtitle() == null) {
                            continue;
                        }

                        switch (type) {
                            case 2:
                                // The "/small" preview is requested whenever the description file
                                // is missing, regardless of autoDownload or network type.
                                if (each.getAttachment().getDescription() == null || !new File(each.getAttachment().getDescription()).exists()) {
                                    FileTransferManager.getInstance().enqueueMediaLoad(each.getAttachment().getSubtitle(), each.getId(), null, 2, "/small", true, true);
                                }
                                if (autoDownload) {
                                    // State is set to 1 before the full download is queued,
                                    // between beginTransaction and database.p().
                                    each.setState(1);
                                    FileTransferManager.getInstance().enqueueMediaLoad(each.getAttachment().getSubtitle(), each.getId(), null, 2, null, false, false);
                                }
                                break;
                            case 3:
                            case 4:
                            case 9:
                                // Only type 3 gets a "/thumbnail" preview; types 4 and 9 get none.
                                // In the full load below, the sixth argument is true only for type
                                // 9.
                                if (type == 3 && (each.getAttachment().getDescription() == null || !new File(each.getAttachment().getDescription()).exists())) {
                                    FileTransferManager.getInstance().enqueueMediaLoad(each.getAttachment().getSubtitle(), each.getId(), null, 2, "/thumbnail", true, true);
                                }
                                if (autoDownload) {
                                    each.setState(1);
                                    FileTransferManager.getInstance().enqueueMediaLoad(each.getAttachment().getSubtitle(), each.getId(), ViewUtils.getExtensionForMimeType(each.getAttachment().getSummary()), type, null, (type == 9), false);
                                }
                                break;
                            case 5:
                                // Type 5 is set to state 1 and queued on every run, whatever the
                                // preferences, roaming or network type.
                                each.setState(1);
                                FileTransferManager.getInstance().enqueueMediaLoad(each.getAttachment().getSubtitle(), each.getId(), ViewUtils.getExtensionForMimeType(each.getAttachment().getSummary()), type, null, true, false);
                                break;

                            case 11:
                                boolean mp4 = false;
                                // Example: a summary of "video/mp4" sets mp4, and the preview is
                                // then loaded from the caption instead of the subtitle.
                                if (each.getAttachment().getSummary() != null && each.getAttachment().getSummary().contains("mp4")) {
                                    mp4 = true;
                                }
                                if (each.getAttachment().getDescription() == null || !new File(each.getAttachment().getDescription()).exists()) {
                                    FileTransferManager.getInstance().enqueueMediaLoad(mp4 ? each.getAttachment().getCaption() : each.getAttachment().getSubtitle(), each.getId(), null, 2, "/small", true, true);
                                }
                                if (autoDownload) {
                                    each.setState(1);
                                    FileTransferManager.getInstance().enqueueMediaLoad(each.getAttachment().getSubtitle(), each.getId(), ViewUtils.getExtensionForMimeType(each.getAttachment().getSummary()), type, null, true, false);
                                }
                                break;

                        }
                    }
                }
                database.p();
                database.close();
                Log.d(TAG, "getDownloadQueue: onSucces");
            } catch (Exception e) {
                Log.e(TAG, "getDownloadQueue:onError ", e);
            }
        });
    }

    //send file
    public void sendFiles(final String chatId, final ArrayList<String> files, final String text) {
        // Nothing is written unless chatId is set and at least one path is given.
        if ((chatId == null) || (files == null) || (files.size() == 0)) {
            return;
        }
        realm.R0(new a00.b() {
            @Override
            public void a(a00 bgRealm) {
            Channel record = bgRealm.e1(Channel.class)
                    .equalTo("id", chatId)
                    .findFirst();
            if (record != null) {

                updateLastMessageOf(ChatManager.this, bgRealm, record);

                for (String filepath : files) {
                    File file = new File(filepath);
                    // Missing paths and directories are skipped.
                    if (!file.exists() || !file.isFile()) {
                        continue;
                    }
                    // 262144000 bytes is 250 × 1024 × 1024, i.e. 250 MiB. Larger files are skipped
                    // with no message or error, and the cap keeps the (int) cast below within
                    // range.
                    if (file.length() > 262144000L) {
                        continue;
                    }
                    // Each file becomes its own type 9 message, and text is repeated on every one
                    // of them.
                    ChatMessage message = bgRealm.M0(new ChatMessage());
                    message.setText(text);
                    message.setType(9);
                    message.setSender(getChannelStateOf(ChatManager.this, bgRealm, ChatManager.getAccountId()));
                    message.setMembers(record.getMembers());
                    CallSession session = new CallSession(message.getId());
                    CallSession attachment = bgRealm.N0(session);
                    attachment.updateCapacity((int) file.length());
                    attachment.updateImageUrl(file.getAbsolutePath());
                    attachment.updateDisplayName(file.getName());
                    attachment.updateSummary(ViewUtils.getMimeType(file));
                    message.setAttachment(attachment);
                    // Timestamps are taken per file, so the messages keep the order of the list.
                    message.setTimestamp(System.currentTimeMillis());
                    record.getMessages().add(message);
                    attachMessageOf(ChatManager.this, record, message);
                }
                // lastUpdated is set even when every file was skipped. Unlike sendLocation and
                // sendNumber, no state is set on these messages.
                record.setLastUpdated(System.currentTimeMillis());
            }
            }
        }, new a00.b.b_2() {
            @Override
            public void a() {
                Log.d(ChatManager.getLogTag(), "sendFiles: onSuccess");
                // A successful write flushes the pending queue, which does nothing while the
                // socket is disconnected.
                ChatManager.this.flushPendingQueue();
            }
        }, new a00.b.a() {
            @Override
            public void a(Throwable error) {
                Log.e(ChatManager.getLogTag(), "sendFiles: onError: ", error);
            }
        });
    }

    public r00<UserProfile> getDownloadedItems(){
        return realm.e1(UserProfile.class)
                .equalTo("isDownloaded", true)
                .findAll()
                .i("order");
    }

    // send location
    public void sendLocation(final String chatId, final String title, final double latitude, final double longitude, final String summary) {
        if (chatId == null) {
            return;
        }
        realm.R0(new a00.b() {
            @Override
            public void a(a00 bgRealm) {
                Channel record = bgRealm.e1(Channel.class)
                        .equalTo("id", chatId)
                        .findFirst();
                if (record != null) {

                    updateLastMessageOf(ChatManager.this, bgRealm, record);

                    ChatMessage message = bgRealm.M0(new ChatMessage());
                    message.setText(summary);
                    message.setType(6);
                    message.setSender(getChannelStateOf(ChatManager.this, bgRealm, ChatManager.getAccountId()));
                    message.setMembers(record.getMembers());
                    CallSession session = new CallSession(message.getId());
                    CallSession attachment = bgRealm.N0(session);
                    attachment.updateDisplayName(title);
                    // Latitude is stored through updateLevel and longitude through updateRatio;
                    // readers must use the same pairing.
                    attachment.updateLevel(latitude);
                    attachment.updateRatio(longitude);
                    message.setAttachment(attachment);
                    // Location messages are written with state 3, as contact messages are.
                    message.setState(3);
                    message.setTimestamp(System.currentTimeMillis());
                    record.getMessages().add(message);
                    attachMessageOf(ChatManager.this, record, message);
                    record.setLastUpdated(System.currentTimeMillis());
                }
            }
        }, new a00.b.b_2() {
            @Override
            public void a() {
                Log.d(ChatManager.getLogTag(), "sendLocation: onSuccess");
                ChatManager.this.flushPendingQueue();
            }
        }, new a00.b.a() {
            @Override
            public void a(Throwable error) {
                Log.e(ChatManager.getLogTag(), "sendLocation: onError", error);
            }
        });
    }

    //send all pending messages
    public void flushPendingQueue() {
        // While the socket is down this does nothing, and stored messages wait for the next call.
        if(!WebSocketClient.connected) return;
         executor.post(this::sendNewChatsAndMessages);
    }

    public void retryRequest(String path, String text, String tag){
        if(!WebSocketClient.connected) return;
        // The request is skipped when one for this path is already outstanding, so repeated calls
        // do not duplicate it.
        if(WebSocketProtocol.requests.containsKey(path)) return;
        AppController.postToMain(() -> requestLinkPreview(text, path, tag));
    }

    // send contacts
    public void sendNumber(final String chatId, final String number, final String sound, final String channel, final String summary) {
        // channel is required along with chatId; number, sound and summary may be null.
        if ((chatId == null) || (channel == null)) {
            return;
        }
        realm.R0(new a00.b() {
            @Override
            public void a(a00 bgRealm) {
                Channel record = bgRealm.e1(Channel.class)
                        .equalTo("id", chatId)
                        .findFirst();
                if (record != null) {

                    updateLastMessageOf(ChatManager.this, bgRealm, record);

                    ChatMessage message = bgRealm.M0(new ChatMessage());
                    message.setText(summary);
                    message.setType(7);
                    message.setSender(getChannelStateOf(ChatManager.this, bgRealm, ChatManager.getAccountId()));
                    message.setMembers(record.getMembers());
                    CallSession session = new CallSession(message.getId());
                    CallSession attachment = bgRealm.N0(session);
                    // channel goes to the stream URL, number to the display name and sound to the
                    // avatar URL; readers must use the same mapping.
                    attachment.updateStreamUrl(channel);
                    attachment.updateDisplayName(number);
                    attachment.updateAvatarUrl(sound);
                    message.setAttachment(attachment);
                    message.setState(3);
                    message.setTimestamp(System.currentTimeMillis());
                    record.getMessages().add(message);
                    attachMessageOf(ChatManager.this, record, message);
                    record.setLastUpdated(System.currentTimeMillis());
                }
            }
        }, new a00.b.b_2() {
            @Override
            public void a() {
                Log.d(ChatManager.getLogTag(), "sendNumber: onSuccess");
                ChatManager.this.flushPendingQueue();
            }
        }, new a00.b.a() {
            @Override
            public void a(Throwable error) {
                Log.e(ChatManager.getLogTag(), "sendNumber: onError", error);
            }
        });
    }



}
