package unnamed;
import android.text.TextUtils;
import android.util.Log;
import app.utils.protocols.ChannelMethods;
import app.utils.protocols.MessageMethods;
import app.utils.protocols.ProtocolMethods;
import io.realm.Sort;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import tj.takom.salom.app.AppController;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.protocol.WebSocketClient;

public class ChatManager {
    public static final String TAG;
    public static String currentAccountId;

    /**
     * Saves or updates one message in the channel. It returns null when there is no current
     * account, or when a new message has neither an author nor a creation time. addToList controls
     * the list entry, delivery state, date separator, preview and cache. updateAccountAndRoles
     * controls whether the channel service types (100 to 111) change the channel itself. Their
     * display fields on the media are written either way.
     */
    public final ChatMessage saveMessage(a00 realm, Channel channel, 
                                         MessageMethods.PublicMessage message, 
                                         boolean addToList, 
                                         boolean updateAccountAndRoles) {
        String currentId = getAccountId(); 
        // Nothing is written when no account id is available.
        if (currentId == null) {
            return null;
        }

        ChatMessage entity = (ChatMessage) realm.e1(ChatMessage.class)
                .t("messageId", message.id)
                .x();

        boolean isOwn = false;
        if (entity == null) {
            // This is only reached for messages not stored yet. An existing entity keeps its
            // author and its own flag on later saves.
            if (message.author == null) {
                if (message.createdAt != null) { 
                    // Messages without an author are treated as our own
                    if (channel.getOwner() != null) {
                        // This writes into the incoming message, so later reads of message.author
                        // in this method see the substituted account id.
                        message.author = channel.getOwner().getAccountId();
                    } else {
                        message.author = currentId;
                    }
                    isOwn = true;
                } else {
                    // Without an author or a creation time, the message is rejected before any
                    // entity is created.
                    Log.w(TAG, "saveMessage: MESSAGE_AUTHOR_NULL");
                    return null;
                }
            }
            entity = realm.M0(new ChatMessage());
            entity.setOwn(isOwn);
            entity.setMessageId(message.id);
            final Profile authorProfile = getProfile(realm, message.author);
            entity.setAuthor(authorProfile);
        } else {
            // The own flag is decided only once, when the entity is first created.
            isOwn = entity.isOwn();
        }

        // This check keeps a message saved twice from appearing twice in the channel list.
        if (addToList && channel.getMessages().v().t("messageId", message.id).x() == null) {
            channel.getMessages().add(entity);
        }

        entity.setChannelId(message.channelId);
        
        if (message.type != null) {
            entity.setType(message.type);
        }
        
        if (message.state != null) {
            entity.setState(message.state);
            // State 2 always forces type 1003, whatever type was set just above.
            if (message.state == 2) {
                entity.setType(1003);
            }
        }
        
        // This runs after the state update, so a deletion for the current account wins over any
        // state sent in the same message.
        if (message.deleted != null && message.deleted.containsKey(currentId)) {
            entity.setState(2); 
            entity.setType(1003);
        }
        
        if (message.replyMessageId != null) {
            entity.setReplyMessageId(message.replyMessageId);
        }

        // A null list leaves the stored entities alone. An empty list clears them, because the old
        // ones are dropped before the new ones are added.
        if (message.entities != null) {
            entity.getEntities().k();
            entity.getEntities().clear();
            for (MessageMethods.MessageEntity ent : message.entities) {
                LinkItem newLink = realm.M0(new LinkItem(ent.value, ent.type, ent.start, ent.end));
                entity.getEntities().add(newLink);
            }
        }

        // Incoming reactions are deltas, not totals. Action 0 adds one and any other action
        // removes one. They are summed per emoji first, and only the net change is applied to the
        // stored count.
        if (message.reactions != null) {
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

                IdentifiedItem reactionToUpdate = (IdentifiedItem) entity.getReactions().v()
                        .t("emoji", reaction)
                        .x();
                // A net change of zero or less for an emoji not yet stored creates nothing, so a
                // removal never leaves an entry with a negative count.
                if (reactionToUpdate == null) {
                    if (r.count > 0) {
                        reactionToUpdate = realm.M0(new IdentifiedItem(reaction));
                        entity.getReactions().add(reactionToUpdate);
                    } else {
                        continue;
                    }
                }
                // The net delta is added to the stored count. For example, a stored count of 3
                // plus two adds and one remove by others gives 3 + 1 = 4. If the current account
                // took no action on this emoji, myReaction stays null and the stored flag is left
                // as it was. Otherwise the current account's last action in the list decides the
                // flag.
                reactionToUpdate.setIndexFromObject(reactionToUpdate.getIndex() + r.count);
                if (r.myReaction != null) {
                    reactionToUpdate.setFlagValue(r.myReaction);
                }
                // A count that falls below 1 drops the emoji from the message entirely.
                if (reactionToUpdate.getIndex() < 1)  {
                    entity.getReactions().remove(reactionToUpdate);
                    reactionToUpdate.p4();
                }
            }
        }
        
        if (message.reacted != null && message.reacted) {
            loadReactions(message.id, message.channelId);
        }

        // createdAt stays 0 when the message carries none, and the delivery comparisons below then
        // use 0.
        long createdAt = 0;
        if (message.createdAt != null) {
            createdAt = message.createdAt.longValue();
            entity.setCreatedAt(createdAt);
            // The channel's last timestamp only moves forward. An older message never lowers it,
            // and without createdAt it is not touched.
            if (channel.getLastTimestamp() < createdAt) {
                channel.setLastTimestamp(createdAt);
            }
        }

        // Delivery state runs from 1 to 3 and is computed only when addToList is true. Otherwise
        // it stays 1, and the max taken below keeps whatever was stored.
        int newDeliveryState = 1;
        if ((message.author != null || isOwn) && addToList) {
            // This covers a message authored by the current account that is not flagged own. In a
            // DM its state follows the channel markers. For example, with createdAt 500 and
            // lastDelivered 600, a lastReadTime of 550 gives 3 and 450 gives 2. If lastDelivered
            // is below 500, the state is 1. Outside a DM it is always 2.
            if (!isOwn && currentId.equals(message.author)) {
                if (channel.getType().equals("DM")) {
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
                // An incoming message newer than the channel's last message time is reported back
                // as delivered. The request is sent only while the stored state is below 2, so
                // saving the same message again does not resend it.
                if (createdAt > channel.getLastMessageTime()) {
                    newDeliveryState = 2;
                    if (entity.getDeliveryState() < 2) {
                        AppController.postToMain(() -> {
                            ChannelMethods.Request.ChannelUpdate channelUpdate = new ChannelMethods.Request.ChannelUpdate(message.channelId);
                            channelUpdate.lastDelivered = message.id;
                            WebSocketClient.getInstance().sendRequest(ProtocolMethods.requestChannelUpdate, channelUpdate);
                        });
                    }
                } else {
                    newDeliveryState = 2;
                    // An older incoming message counts as read when it is not newer than the
                    // channel's last read time.
                    if (createdAt <= channel.getLastRead()) {
                        newDeliveryState = 3;
                    }
                }
            }
        }
        // A stored delivery state never goes down. If 3 is stored and 2 is computed, 3 is kept, so
        // a later or repeated save cannot undo a delivered or read mark.
        entity.setDeliveryState(Math.max(newDeliveryState, entity.getDeliveryState()));

        // The type is read after the state and deletion overrides, so a message deleted for the
        // current account counts as 1003 here.
        int type = entity.getType();
        if (!channel.isHidden()) {
            // Own call records of the two PSDN call types do not mark the channel for sync. Every
            // other non-own message in a visible channel does.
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
            CallSession callSession = entity.getMedia();
            // One media holder is created per entity and reused on later saves.
            if (callSession == null) {
                callSession = realm.N0(new CallSession(entity.getId()));
                entity.setMedia(callSession);
            }
            // This switch uses the entity's stored type, not message.type. After a state 2 or a
            // deletion has forced type 1003, no case matches and no media fields are updated,
            // although the media holder above still exists.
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
                case 200:
                    if (message.media.call != null) {
                        callSession.updateMode(message.media.call.callType);
                        callSession.updateStatus(message.media.call.callState);
                        callSession.updateCategory(message.media.call.callId);
                        callSession.updateMuted(message.media.call.video);
                        if (message.media.call.callTime != null) {
                            callSession.updateDurationSeconds(message.media.call.callTime.longValue());
                        }

                        // The participant list is rebuilt on every save. The current account's
                        // entry supplies the direction. Other participants with a phone are
                        // ensured as contacts, and in a DM the last such phone becomes the stream
                        // URL.
                        callSession.getMessages().clear();
                        String direction = null;
                        if (message.media.call.activeParticipants != null) {
                            for (MessageMethods.Participant p : message.media.call.activeParticipants) {
                                if (p.accountId != null && callSession.getMessages().v().t("accountId", p.accountId).x() == null) {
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
                case 11:
                    if (message.media.gif != null) {
                        if (message.media.gif.fileId != null) {
                            callSession.updateFileId(message.media.gif.fileId);
                        } else {
                            // Without a fileId, the external URL is stored in the fileId field
                            // instead.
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
                        CallSession detail = (CallSession) realm.e1(CallSession.class)
                                .U("detailId", callSession.getId())
                                .t("remoteUrl", callSession.getSubtitle())
                                .G("localUrl").x();

                        // Values are copied only when this entry has no image URL yet, so one that
                        // is already set is never overwritten.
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
                case 10:
                    if (message.media.sms != null) {
                        MessageText smsMessage = callSession.getAccount();
                        if (smsMessage == null) {
                            smsMessage = realm.M0(new MessageText());
                            callSession.updateAccount(smsMessage);
                        }
                        smsMessage.setValueText(message.media.sms.fromAccount);
                        smsMessage.setLabelText(message.media.sms.fromNumber);
                        smsMessage.setDescriptionText(message.media.sms.toAccount);
                        smsMessage.setSubtitleText(message.media.sms.toNumber);

                        final Profile author = entity.getAuthor();
                        if (author != null) {
                            boolean amoSent = getAccountId().equals(author.getAccountId());
                            final String userId = channel.getOwner().getAccountId();
                            // The counterpart's number is ensured as a contact. That is the
                            // recipient when the current account authored the SMS and the sender
                            // otherwise. Both are tied to the channel owner's account id.
                            if (amoSent && message.media.sms.toNumber != null) {
                                ContactsRepository.getInstance().ensureContactExists(message.media.sms.toNumber, userId);
                            } else if (!amoSent && message.media.sms.fromNumber != null) {
                                ContactsRepository.getInstance().ensureContactExists(message.media.sms.fromNumber, userId);
                            }
                        }
                    }
                    break;
                case 100:
                    if (message.media.channel != null) {
                        StringBuilder builder = new StringBuilder();
                        int count = 0;
                        // The display name is the role names joined with ", ", for example "admin,
                        // mod". Only roles not already on the channel are created. Existing roles
                        // keep their permissions.
                        for (String roleName : message.media.channel.rolesAdd.keySet()) {
                            count++;
                            builder.append(roleName);
                            if (count < message.media.channel.rolesAdd.size()) {
                                builder.append(", ");
                            }
                            if (updateAccountAndRoles && channel.getPermissions().v().t("name", roleName).x() == null) {
                                AccountDetails roleItem = realm.M0(new AccountDetails());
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
                                AccountDetails roleItem = (AccountDetails) channel.getPermissions().v().t("name", roleName).x();
                                if (roleItem != null) {
                                    // Members of the removed role fall back to the default role
                                    if (roleItem.getAccountIds().size() > 0) {
                                        ChannelMethods.Roles defaultRole;
                                        if (channel.getType().equals("Broadcast")) {
                                            defaultRole = ChannelMethods.Roles.SUBSCRIBER;
                                        } else {
                                            defaultRole = ChannelMethods.Roles.MEMBER;
                                        }
                                        AccountDetails defaultItem = (AccountDetails) channel.getPermissions().v().t("name", defaultRole.name).x();
                                        if (defaultItem == null) {
                                            defaultItem = realm.M0(new AccountDetails());
                                            defaultItem.setName(defaultRole.name);
                                            defaultItem.getPermissionValues().addAll(Arrays.asList(defaultRole.permissions));
                                            channel.getPermissions().add(defaultItem);
                                        }
                                        defaultItem.getAccountIds().addAll(roleItem.getAccountIds());
                                    }
                                    channel.getPermissions().remove(roleItem);
                                    roleItem.p4();
                                }
                                // The permissions string is refreshed after each listed role,
                                // including names the channel does not have.
                                channel.setPermissions(channel.getPermissionsString());
                            }
                        }
                        callSession.updateDisplayName(builder.toString());
                    }
                    break;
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
                                AccountDetails roleItem = (AccountDetails) channel.getPermissions().v().t("name", roleName).x();
                                if (roleItem != null) {
                                    // Permissions of a known role are replaced wholesale. Role
                                    // names the channel does not have are ignored.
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
                case 103:
                    if (message.media.channel != null) {
                        for (String accountId : message.media.channel.recipientsAdd.keySet()) {
                            Profile profileItem = null;
                            if (updateAccountAndRoles) {
                                final String roleId = message.media.channel.recipientsAdd.get(accountId);
                                // The member count rises only when the profile is newly added to
                                // the channel, so a repeated save does not count the member twice.
                                if (channel.getProfiles().v().t("accountId", accountId).v().size() == 0) {
                                    profileItem = getProfile(realm, accountId);
                                    channel.getProfiles().add(profileItem);
                                    channel.setMemberCount(channel.getMemberCount() + 1);
                                }

                                AccountDetails roleItem = (AccountDetails) channel.getPermissions().v().t("name", roleId).x();
                                if (roleItem != null && roleItem.getAccountIds().v().t("value", accountId).x() == null) {
                                    roleItem.getAccountIds().add(new RealmStringValue(accountId));
                                }
                            }
                            if (callSession.getMessages().v().t("accountId", accountId).x() == null) {
                                callSession.getMessages().add(profileItem != null ? profileItem : getProfile(realm, accountId));
                            }
                        }
                    }
                    break;
                case 110:
                    if (message.media.channel != null) {
                        String roleId = "";
                        for (String accountId : message.media.channel.recipientsChangeRole.keySet()) {
                            roleId = message.media.channel.recipientsChangeRole.get(accountId);
                            if (updateAccountAndRoles) {
                                // The account leaves every role that lists it before joining the
                                // new one, so it ends up in exactly one role. If the new role is
                                // unknown, it is left in none.
                                for (AccountDetails details : channel.getPermissions().v().t("accountIds.value", accountId).v()) {
                                    RealmStringValue idItem = (RealmStringValue) details.getAccountIds().v().t("value", accountId).x();
                                    if (idItem != null) {
                                        details.getAccountIds().remove(idItem);
                                    }
                                }
                                AccountDetails roleItem = (AccountDetails) channel.getPermissions().v().t("name", roleId).x();
                                if (roleItem != null) {
                                    roleItem.getAccountIds().add(new RealmStringValue(accountId));
                                }
                            }
                            if (callSession.getMessages().v().t("accountId", accountId).x() == null) {
                                callSession.getMessages().add(getProfile(realm, accountId));
                            }
                        }
                        // Only the last role id iterated is shown. It stays "" when the map is
                        // empty.
                        callSession.updateDisplayName(roleId);
                    }
                    break;
                case 104:
                    if (message.media.channel != null) {
                        for (String accountId : message.media.channel.recipientsRemove) {
                            Profile profile = null;
                            if (updateAccountAndRoles) {
                                profile = (Profile) channel.getProfiles().v().t("accountId", accountId).x();
                                if (profile != null) {
                                    AccountDetails account = (AccountDetails) channel.getPermissions()
                                            .v()
                                            .t("accountIds.value", accountId).x();
                                    if (account != null) {
                                        RealmStringValue idItem = (RealmStringValue) account.getAccountIds().v().t("value", accountId).x();
                                        if (idItem != null) {
                                            account.getAccountIds().remove(idItem);
                                        }
                                    }

                                    channel.getProfiles().remove(profile);
                                    // The member count drops only when the profile was actually in
                                    // the channel.
                                    channel.setMemberCount(channel.getMemberCount() - 1);
                                }
                            }

                            if (callSession.getMessages().v().t("accountId", accountId).x() == null) {
                                callSession.getMessages().add(profile != null ? profile : (getProfile(realm, accountId)));
                            }
                        }
                        // Blacklisted ids are added here whether or not updateAccountAndRoles is
                        // set, and an id is never added twice.
                        if (message.media.channel.recipientsBlacklisted != null) {
                            for (String accountId : message.media.channel.recipientsBlacklisted) {
                                if (channel.getBlacklist().v().t("accountId", accountId).x() == null) {
                                    channel.getBlacklist().add(getProfile(realm, accountId));
                                }
                            }
                        }
                    }
                    break;
                case 108:
                    if (message.media.channel != null) {
                        for (String accountId : message.media.channel.recipientsBlacklisted) {
                            Profile p = null;
                            if (updateAccountAndRoles) {
                                // When the current account is blacklisted, the channel is marked
                                // kicked instead of removing the account's own profile.
                                if (accountId.equals(getAccountId())) {
                                    channel.setKicked(true);
                                } else {
                                    p = (Profile) channel.getProfiles().v().t("accountId", accountId).x();
                                    if (p != null) {
                                        channel.getProfiles().remove(p);
                                        channel.setMemberCount(channel.getMemberCount() - 1);
                                    }
                                }
                                channel.getBlacklist().add(getProfile(realm, accountId));
                            }
                            if (callSession.getMessages().v().t("accountId", accountId).x() == null) {
                                callSession.getMessages().add(p != null ? p : getProfile(realm, accountId));
                            }
                        }
                    }
                    break;
                case 109:
                    if (message.media.channel != null) {
                        for (String accountId : message.media.channel.recipientsWhitelisted) {
                            Profile p = null;
                            if (updateAccountAndRoles) {
                                p = (Profile) channel.getBlacklist().v().t("accountId", accountId).x();
                                if (p != null) {
                                    channel.getBlacklist().remove(p);
                                }

                                channel.setPermissions(channel.getPermissionsString());
                            }
                            if (callSession.getMessages().v().t("accountId", accountId).x() == null) {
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
                case 106:
                    if (message.media.channel != null) {
                        final String fileId = message.media.channel.icon;
                        callSession.updateFileId(fileId);
                        if (updateAccountAndRoles) {
                            if (!TextUtils.isEmpty(fileId)) {
                                channel.setIcon(fileId);
                                // The key is read here so that the posted task needs only plain
                                // strings and not the channel.
                                final String channelKey = channel.getSessionKey();
                                AppController.postToMain(() -> FileTransferManager.getInstance().enqueueLoad(fileId, channelKey, "jpg", 131, "/small", true, true));
                            } else {
                                channel.setIcon(null);
                            }
                            // Cover and related data are cleared whether the icon was set or
                            // removed.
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
                case 107:
                    if (message.media.channel != null) {
                        callSession.updatePinnedId(message.media.channel.pinnedId);
                        if (updateAccountAndRoles) {
                            // An empty pinned id unpins.
                            if (TextUtils.isEmpty(message.media.channel.pinnedId)) {
                                channel.setPinnedMessage(null);
                            } else {
                                ChatMessage pinnedMessage = (ChatMessage) channel.getMessages().v().t("messageId", message.media.channel.pinnedId).x();
                                if (pinnedMessage == null) {
                                    // A placeholder holding only the ids lets the pin be set at
                                    // once. The fetched result is handled on the main thread.
                                    pinnedMessage = realm.M0(new ChatMessage());
                                    pinnedMessage.setChannelId(message.channelId);
                                    pinnedMessage.setMessageId(message.media.channel.pinnedId);

                                    loadSpecificMessage(message.channelId, message.id, object -> {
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
        if (addToList) {

            // Make sure a date separator exists for the message's day
            r00<ChatMessage> dates = channel.getMessages().v()
                    .s("type", 1000)
                    .X("timeStamp", Sort.DESCENDING)
                    .v();

            boolean foundDate = false;
            if (dates.size() > 0) {
                // Separators have type 1000. A separator on the message's day, as
                // DateTimeUtils.daysBetween decides, is moved to one unit before the message if it
                // is not already earlier. For example, a message at 1000 with its separator at
                // 1200 moves the separator to 999. This keeps each day's separator ahead of that
                // day's messages.
                for (ChatMessage date : dates) {
                    if (DateTimeUtils.daysBetween(entity.getCreatedAt(), date.getCreatedAt()) == 0) {
                        if (date.getCreatedAt() >= entity.getCreatedAt()) {
                            date.setCreatedAt(entity.getCreatedAt() - 1);
                        }
                        foundDate = true;
                        break;
                    }
                }
            }

            if (!foundDate) {
                ChatMessage messageDate = realm.M0(new ChatMessage());
                // A new separator also sits one unit before the message.
                messageDate.setCreatedAt(entity.getCreatedAt() - 1);
                messageDate.setAuthor(getProfile(realm, getAccountId()));
                messageDate.setChannelId(message.channelId);
                messageDate.setType(1000);
                channel.getMessages().add(messageDate);
            }

            // The preview and cache are updated only for messages added to the channel list.
            updateChannelPreview(channel, entity);

            saveToCache(entity);
        }
        return entity;
    }

}
