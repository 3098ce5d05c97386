package unnamed;
import android.text.TextUtils;

import app.utils.protocols.AccountMethods;
import app.utils.protocols.ChannelMethods;
import app.utils.protocols.MessageMethods;
import app.utils.protocols.ProtocolMethods;
import app.utils.protocols.SystemMethods;
import io.realm.Sort;
import java.util.ArrayList;
import java.util.Arrays;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;

public class ChatManager {

    /**
     * This must be assigned before any posting method is called, or that call throws
     * NullPointerException.
     */
    public static volatile DispatchQueue executor;
    public static String currentAccountId;
    public final a00 realm = a00.U0();

    // Publications
    public void onPublicMessagesReceived(MessageMethods.PublicMessage[] list) {
        // An empty array posts nothing. A null array throws NullPointerException here.
        if (list.length > 0) {
            executor.post(() -> saveReceivedMessages(list, new boolean[]{false, false}));
        }
    }

    public r00<Channel> queryDirectChannels() {
        return realm.e1(Channel.class)
                .r("active", Boolean.TRUE)
                .b().g("recipients.accountId", getAccountId()).W()
                .C("type", new String[]{"DM", "Saved"}).p()
                .Y("pinned", Sort.DESCENDING, "timeStamp", Sort.DESCENDING)
                .w();
    }

    public r00<UserProfile> queryAllRecords() {
        return realm.e1(UserProfile.class).v();
    }

    /**
     * Applies a partial update. Every payload field left null keeps the stored value, so only
     * fields the server sends are overwritten. This method never opens or closes the passed realm
     * itself.
     */
    public final Channel saveChannel(a00 realm, ChannelMethods.PublicChannel message) {
        Channel C = realm.e1(Channel.class).t("channelId", message.id).x();
        if (C == null) {
            C = realm.M0(new Channel(message.id)); // At this point C!=null
            C.setCreatedAt(0);
        }
        // When sync is true, the stored message list and all last-message, delivered and read
        // markers are reset before the fields below are applied. Fields arriving in this same
        // payload then land on the emptied channel.
        if (message.sync != null && message.sync) {
            Channel D = C;
            D.getMessages().k();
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
            // The TTL is truncated through a double, so 12.9 becomes 12.
            C.setSnoozeTtl((long) message.snoozeTtl.doubleValue());
        }
        if (message.createdAt != null) {
            // createdAt only ever moves forward. With 500 stored, an incoming 300 leaves 500. A
            // new channel starts at 0, so any positive value is taken.
            C.setCreatedAt((message.createdAt > C.getCreatedAt() ? message.createdAt.longValue() : C.getCreatedAt()));
        }
        if (message.icon != null) {
            // A null icon leaves the stored icon alone. An empty string clears the icon, the small
            // icon and the thumbnail together.
            if (TextUtils.isEmpty(message.icon)) {
                C.setIcon(null);
                C.setIconSmall(null);
                C.setThumbnail(null);
            } else {
                C.setIcon(message.icon);
                // The size argument works out to 131.
                FileTransferManager.getInstance().enqueueDownload(message.icon, C.getId(), "jpg", 128 + 3, "/small", true, true);
            }
        }
        if (message.lastMessageId != null) {
            // The last message is fetched only when the channel has no last message id and that
            // message is not already among its stored messages.
            if (C.getLastMessageId() == null) {
                ChatMessage M = C.getMessages().v().t("messageId", message.lastMessageId).x();
                if (M == null) {
                    sendRequestAndHandle(message.id, message.lastMessageId, false);
                }
            }
        }
        if (message.pinnedMessageId != null) {
            if (TextUtils.isEmpty(message.pinnedMessageId)) {
                C.setPinnedMessageId(null);
            } else {
                // A pinned message is fetched only when none is stored, so an existing pinned id
                // is not replaced from here.
                if (C.getPinnedMessageId() == null) {
                    sendRequestAndHandle(message.id, message.pinnedMessageId, true);
                }
            }
        }
        if (message.ownerId != null) {
            // For DM channels ownerId is ignored. The owner is instead set to the other recipient
            // in the recipients loop.
            if (!C.getChannelType().equals("DM")) {
                C.setOwner(getProfile(realm, message.ownerId));
            }
        }
        if (message.roles != null) {
            for (String s1 : message.roles.keySet()) {
                ChannelMethods.Role r = message.roles.get(s1);
                AccountDetails d = C.getRoles().v().t("name", s1).x();
                if (d == null) {
                    d = realm.M0(new AccountDetails());
                    d.setName(s1);
                    C.getRoles().add(d);
                }
                d.setRole(r.changeRoleType);
                // Permissions are replaced as a whole, not merged with the stored set.
                d.getPermissions().clear();
                d.getPermissions().addAll(Arrays.asList(r.permissions));
            }
        }
        if (message.blacklist != null) {
            // A present blacklist replaces the stored one, and an empty map clears it. This method
            // only ever sets blocked to true. It never clears it.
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
            for (String accountId : message.recipients.keySet()) {
                ChannelMethods.Recipients r = message.recipients.get(accountId);
                AccountProfile p = realm.e1(AccountProfile.class).t("accountId", accountId).x();
                if (p == null) {
                    p = realm.M0(new AccountProfile());
                    // A new profile's last-seen time is set 10 s ahead of now. For example,
                    // 1,000,000 ms becomes 1,010,000 ms.
                    p.setLastSeenTime(System.currentTimeMillis() + 10000);
                    p.setAccountId(accountId);
                    // New profiles are collected here and requested together in one request once
                    // the loop ends.
                    profilesToUpdate.add(accountId);
                }
                AccountProfile fP = p;
                // The recipient is added only once per accountId, so repeated syncs do not
                // duplicate it.
                if (C.getRecipients().v().t("accountId", accountId).x() == null) {
                    C.getRecipients().add(fP);
                }
                AccountDetails d = C.getRoles().v().t("name", r.role).x();
                // An unknown role name is skipped. A known one gets the account id added only if
                // it is not already present.
                if (d != null)
                    if (d.getValues().v().t("value", accountId).x() == null) {
                        d.getValues().add(new AccountIdEntry(accountId));
                    }
                if (message.channelType.equals("DM") && !getAccountId().equals(accountId)) {
                    C.setOwner(getProfile(realm, accountId));
                    if (r.lastDeliveredMsgId != null) {
                        ChatMessage M = C.getMessages().v().t("messageId", r.lastDeliveredMsgId).x();
                        if (M != null) {
                            C.setLastReadTs(M.getTimestamp());
                        } else {
                            loadMessageAndUpdate(message.id, r.lastDeliveredMsgId, 2, false);
                        }
                    }
                    if (r.lastReadMsgId != null) {
                        ChatMessage M = C.getMessages().v().t("messageId", r.lastReadMsgId).x();
                        if (M != null) {
                            C.setLastReadTs(M.getTimestamp());
                        } else {
                            loadMessageAndUpdate(message.id, r.lastReadMsgId, 3, false);
                        }
                    }
                }
                // The current account's own entry feeds the my-delivered and my-read markers. A
                // message that is not stored yet is loaded by id.
                if (getAccountId().equals(accountId)) {
                    if (r.lastDeliveredMsgId != null) {
                        ChatMessage M = C.getMessages().v().t("messageId", r.lastDeliveredMsgId).x();
                        if (M != null) {
                            C.setMyLastDelivered(M.getTimestamp());
                        } else {
                            loadMessageAndUpdate(message.id, r.lastDeliveredMsgId, 2, true);
                        }
                    }
                    if (r.lastReadMsgId != null) {
                        ChatMessage M = C.getMessages().v().t("messageId", r.lastReadMsgId).x();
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
        // These four lookups search all stored messages, not just this channel's. Throughout,
        // status 2 goes with delivered and 3 with read.
        if (message.lastReadMsgID != null) {
            ChatMessage m = realm.e1(ChatMessage.class).t("messageId", message.lastReadMsgID).x();
            if (m != null) {
                updateChannelMessageStatus(C, m.getTimestamp(), 3, false);
            } else {
                updateMessageStatusById(C.getChannelId(), message.lastReadMsgID, 3, false);
            }
        }
        if (message.lastDeliveredMsgID != null) {
            ChatMessage m = realm.e1(ChatMessage.class).t("messageId", message.lastDeliveredMsgID).x();
            if (m != null) {
                updateChannelMessageStatus(C, m.getTimestamp(), 2, false);
            } else {
                updateMessageStatusById(C.getChannelId(), message.lastDeliveredMsgID, 2, false);
            }
        }
        if (message.myLastReadMsgID != null) {
            ChatMessage m = realm.e1(ChatMessage.class).t("messageId", message.myLastReadMsgID).x();
            if (m != null) {
                updateChannelMessageStatus(C, m.getTimestamp(), 3, true);
            } else {
                updateMessageStatusById(C.getChannelId(), message.myLastReadMsgID, 3, true);
            }
        }
        if (message.myLastDeliveredMsgID != null) {
            ChatMessage m = realm.e1(ChatMessage.class).t("messageId", message.myLastDeliveredMsgID).x();
            if (m != null) {
                updateChannelMessageStatus(C, m.getTimestamp(), 2, true);
            } else {
                updateMessageStatusById(C.getChannelId(), message.myLastDeliveredMsgID, 2, true);
            }
        }
        if (message.clearMessagesTs != null) {
            // The values are copied into finals for the lambda. The update runs on the main thread
            // after this method has returned.
            final double cT = message.clearMessagesTs;
            final String cMid = C.getId();
            AppController.postToMain(() -> setChannelTimestampFromDouble(cMid, cT));
        }
        return C;
    }

    /**
     * This opens and closes its own realm instance. onDone runs on the calling thread after close,
     * even when the channel is not found.
     */
    public void saveChannelRecipients(String channelId, ChannelMethods.Request.GetRecipientsOfChannel.Result result, Runnable onDone) {
        a00 realm = a00.U0();
        realm.beginTransaction();
        Channel C = realm.e1(Channel.class).t("channelId", channelId).x();
        if (C != null) {
            ArrayList<String> profilesToUpdate = new ArrayList<>();
            for (String accountId : result.recipients.keySet()) {
                ChannelMethods.Recipients r = result.recipients.get(accountId);
                AccountDetails d = C.getRoles().v().t("name", r.role).x();
                if (d != null && d.getValues().v().t("value", accountId).x() == null) {
                    d.getValues().add(new AccountIdEntry(accountId));
                }
                // Recipients are only ever added here, never removed.
                if (C.getRecipients().v().t("accountId", accountId).x() == null) {
                    AccountProfile p = realm.e1(AccountProfile.class).t("accountId", accountId).x();
                    if (p == null) {
                        p = realm.M0(new AccountProfile());
                        p.setAccountId(accountId);
                        p.setLastSeenTime(System.currentTimeMillis() + 10000);
                        profilesToUpdate.add(accountId);
                    }
                    C.getRecipients().add(p);
                }
            }
            // The count comes from countAll, not from how many entries are stored, so the two can
            // differ.
            C.setRecipientsCount(result.countAll);
            if (profilesToUpdate.size() > 0) {
                AppController.postToMain(() -> {
                    WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestGetProfile,
                            new AccountMethods.Request.GetProfile(profilesToUpdate.toArray(new String[profilesToUpdate.size()]))
                    );
                });
            }
        }
        realm.p();
        realm.close();
        if (onDone != null) {
            onDone.run();
        }
    }

    public i00<Channel> getUnownedDmChannels() {
        i00<Channel> results = new i00<>();
        // A DM is kept when its owner's phone differs from currentAccountId and that owner's "@"
        // role holds fewer permissions than the DM role defines. For example, 3 permissions
        // against 5 is kept.
        for (Channel C : realm.e1(Channel.class).t("type", "DM").G("owner").v()) {
            String phone = C.getOwner().getPhone();
            if (!phone.equals(currentAccountId)) {
                AccountDetails d = C.getRoles().v().t("name", "@" + phone).x();
                if (d != null && d.getPermissions().size() < ChannelMethods.Roles.DM.permissions.length) {
                    results.add(C);
                }
            }
        }
        return results;
    }

    public void onChannelLoaded(ChannelMethods.Request.GetChannel.Result result) {
        if (result == null) return;
        executor.post(() -> {
            saveChannels(result);
        });
    }

    public final void saveLinkPreview(SystemMethods.Request.LinkPreview.Result result, String relatedMessage) {
        executor.post(() -> {
            a00 realm = a00.U0();
            realm.beginTransaction();
            // The message is looked up by "id", not "messageId". The session and link are created
            // on first use.
            ChatMessage message = realm.e1(ChatMessage.class).t("id", relatedMessage).x();
            if (message != null) {
                CallSession session = message.getCallSession();
                if (session == null) {
                    session = realm.M0(new CallSession(message.getId()));
                    message.setCallSession(session);
                }

                Link link = session.getLink();
                if (link == null) {
                    link = realm.M0(new Link());
                    session.setLink(link);
                }
                link.setUrl(result.url);
                link.setSiteName(result.siteName);
                link.setTitle(result.title);
                link.setDescription(result.description);
                link.setContentType(result.contentType);
                // This order matters: a first entry in images overrides the url set for an image
                // media type.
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
            realm.p();
            realm.close();
        });
    }

    public Channel getChannelById(String channelId) {
        if (channelId == null) return null;
        // Returns null for a null id or an empty channel table before querying.
        if (realm.e1(Channel.class).i() == 0L) return null;
        return realm.e1(Channel.class).t("channelId", channelId).x();
    }
}
