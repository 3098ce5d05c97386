package unnamed;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;

import java.util.UUID;

/**
 * A chat (schema "Chat"): a DM, the Saved chat, a group or a broadcast channel. id is the local
 * key; channelId is the server's id, null until the server created the channel. timeStamp is the
 * time of the last message and orders the chat list. The fields after blackList are kept on the
 * object only and are no schema columns. Callers reach one column under several names; each alias
 * below names the column it stands for.
 */
public class Channel extends RealmObject {
    @PrimaryKey
    public String id = UUID.randomUUID().toString().toUpperCase();
    public String channelId;
    public String parentId;
    public String title;
    public String searchTitle;
    public String desc;
    public String type;
    public String thumbnail;
    public String localImageUrl;
    public String remoteImageUrl;
    public String sound;
    public String background;
    public String draft;
    public String link;
    public int recipientsCount;
    public int deliveryOption;
    public long timeStamp;
    public long snoozeTtl;
    public boolean nsfw;
    @RealmField("private")
    public boolean isPrivate;
    public boolean pinned;
    public boolean unRead;
    public boolean kicked;
    public boolean active = true;
    public boolean activeInServer;
    public boolean historyForNewUsers;
    public String notSendedSeenId;
    public String myLastReadMsgId;
    public long myLastReadMsgTs;
    public long myLastDeliveredMsgTs;
    public long lastReadMsgTs;
    public long lastDeliveredMsgTs;
    public AccountProfile owner;
    public ChatMessage pinnedMessage;
    public ChatMessage lastMessage;
    public RealmList<ChatMessage> messages = new RealmList<>();
    public RealmList<AccountProfile> recipients = new RealmList<>();
    public RealmList<AccountDetails> roles = new RealmList<>();
    public RealmList<AccountProfile> blackList = new RealmList<>();

    public ChatMessage pendingMessage;
    public String lastMessageId;
    public String pinnedMessageId;
    public String permissions;
    public long unreadCount;
    public long createdAt;
    public long revision;
    public int mute;
    public boolean archived;
    public boolean blocked;
    public boolean hidden;
    public boolean permanent;
    public boolean synced = true;
    public boolean needsSync;
    public Boolean flag;
    private transient boolean listening;
    private transient String remoteId;

    public Channel() {
    }

    public Channel(String channelId) {
        this.channelId = channelId;
    }

    public String getId() { return id; }
    public void setId(String value) { id = value; }
    public String getChatId() { return id; }
    public String getLocalId() { return id; }
    public String getSessionKey() { return id; }
    /** The server's id of the channel, as ChangeChannelTypeActivity sends and stores it. */
    public String getRefId() { return channelId; }
    public String getNotificationId() { return id; }
    public String getChannelId() { return channelId; }
    public void setChannelId(String value) { channelId = value; }
    /** Kept apart from channelId: ChatManager.onReady sets it to the local id of active DMs, and lookups by the server's id need channelId. */
    public void setRemoteId(String value) { remoteId = value; }
    public String getParentId() { return parentId; }
    public void setParentId(String value) { parentId = value; }
    public String getTitle() { return title; }
    public void setTitle(String value) { title = value; searchTitle = value == null ? null : value.toLowerCase(); }
    public String getName() { return title; }
    public String getNickName() { return title; }
    public String getDisplayName() { return title; }
    public String getColorKey() { return title; }
    public String getSearchTitle() { return searchTitle; }
    public void setSearchTitle(String value) { searchTitle = value; }
    public String getDesc() { return desc; }
    public void setDesc(String value) { desc = value; }
    public String getDescription() { return desc; }
    public void setDescription(String value) { desc = value; }
    public void setTopic(String value) { desc = value; }
    public String getType() { return type; }
    public void setType(String value) { type = value; }
    public String getChannelType() { return type; }
    public void setChannelType(String value) { type = value; }
    public String getKind() { return type; }
    /** Whether the record is still stored, as CreateRoleActivity checks before sending. */
    public boolean isChannel() { return isValid(); }
    public boolean isSenderHidden() { return "Broadcast".equals(type); }
    public boolean isConference() { return "Group".equals(type); }
    /** A one-to-one chat: a DM or this account's Saved chat. */
    public boolean isDirect() { return "DM".equals(type) || "Saved".equals(type); }
    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String value) { thumbnail = value; }
    public void setIconSmall(String value) { thumbnail = value; }
    public void setSmallAvatar(String value) { thumbnail = value; }
    public String getThumbnailUrl() { return thumbnail; }
    public String getDefaultAvatar() { return thumbnail; }
    public String getPhoto() { return thumbnail; }
    public String getLocalImageUrl() { return localImageUrl; }
    public void setLocalImageUrl(String value) { localImageUrl = value; }
    public void setAvatar(String value) { localImageUrl = value; }
    public String getAvatar() { return localImageUrl; }
    public String getIconPath() { return localImageUrl; }
    public String getLocalPath() { return localImageUrl; }
    public String getPhotoPath() { return localImageUrl; }
    public String getChatImage() { return localImageUrl; }
    public String getAvatarKey() { return localImageUrl; }
    public String getRemoteImageUrl() { return remoteImageUrl; }
    public void setRemoteImageUrl(String value) { remoteImageUrl = value; }
    public void setIcon(String value) { remoteImageUrl = value; }
    public void setCoverImage(String value) { remoteImageUrl = value; }
    public String getIconId() { return remoteImageUrl; }
    public String getIconUrl() { return remoteImageUrl; }
    public String getAvatarUrl() { return remoteImageUrl; }
    public String getDownloadUrl() { return remoteImageUrl; }
    public String getPhotoFile() { return remoteImageUrl; }
    public String getSound() { return sound; }
    public String getBackground() { return background; }
    public String getDraft() { return draft; }
    public void setDraft(String value) { draft = value; }
    public String getDraftMessage() { return draft; }
    public void setDraftMessage(String value) { draft = value; }
    public String getLink() { return link; }
    public void setLink(String value) { link = value; }
    public String getUrl() { return link; }
    public void setUrl(String value) { link = value; }
    public int getRecipientsCount() { return recipientsCount; }
    public void setRecipientsCount(int value) { recipientsCount = value; }
    public int getMemberCount() { return recipientsCount; }
    public int getMembersCount() { return recipientsCount; }
    public void setMemberCount(long value) { recipientsCount = (int) value; }
    public int getDeliveryOption() { return deliveryOption; }
    public void setDeliveryOption(int value) { deliveryOption = value; }
    public long getTimeStamp() { return timeStamp; }
    public void setTimeStamp(long value) { timeStamp = value; }
    public long getLastMessageTime() { return timeStamp; }
    public void setLastMessageTime(long value) { timeStamp = value; }
    public long getLastTimestamp() { return timeStamp; }
    public void setLastTimestamp(long value) { timeStamp = value; }
    public long getUpdateTime() { return timeStamp; }
    public void setUpdateTime(long value) { timeStamp = value; }
    public long getLastUpdate() { return timeStamp; }
    public void setUpdatedAt(long value) { timeStamp = value; }
    public void setLastUpdated(long value) { timeStamp = value; }
    public long getNotifyOptions() { return timeStamp; }
    public long getSnoozeTtl() { return snoozeTtl; }
    public void setSnoozeTtl(long value) { snoozeTtl = value; }
    public void setMuteTime(long value) { snoozeTtl = value; }
    public boolean isNsfw() { return nsfw; }
    public void setNsfw(boolean value) { nsfw = value; }
    public boolean isPrivate() { return isPrivate; }
    public void setPrivate(boolean value) { isPrivate = value; }
    public boolean isPinned() { return pinned; }
    public void setPinned(boolean value) { pinned = value; }
    public boolean isUnRead() { return unRead; }
    public void setUnRead(boolean value) { unRead = value; }
    public boolean isKicked() { return kicked; }
    public void setKicked(boolean value) { kicked = value; }
    public boolean isRemoved() { return kicked; }
    public boolean isActive() { return active; }
    public void setActive(boolean value) { active = value; }
    public boolean isActiveInServer() { return activeInServer; }
    public void setActiveInServer(boolean value) { activeInServer = value; }
    public boolean isHistoryForNewUsers() { return historyForNewUsers; }
    public void setHistoryForNewUsers(boolean value) { historyForNewUsers = value; }
    public String getNotSendedSeenId() { return notSendedSeenId; }
    public void setNotSendedSeenId(String value) { notSendedSeenId = value; }
    public void setPendingLastSeen(String value) { notSendedSeenId = value; }
    public String getMyLastReadMsgId() { return myLastReadMsgId; }
    public void setMyLastReadMsgId(String value) { myLastReadMsgId = value; }
    public void setLastSeen(String value) { myLastReadMsgId = value; }
    public String getLastSeenId() { return myLastReadMsgId; }
    public long getMyLastReadMsgTs() { return myLastReadMsgTs; }
    public void setMyLastReadMsgTs(long value) { myLastReadMsgTs = value; }
    public long getMyReadTime() { return myLastReadMsgTs; }
    public void setMyReadTime(long value) { myLastReadMsgTs = value; }
    public long getLastSeenTime() { return myLastReadMsgTs; }
    public void setLastSeenTime(long value) { myLastReadMsgTs = value; }
    public void setMyLastRead(long value) { myLastReadMsgTs = value; }
    public long getMyLastDeliveredMsgTs() { return myLastDeliveredMsgTs; }
    public void setMyLastDeliveredMsgTs(long value) { myLastDeliveredMsgTs = value; }
    public long getMyDeliveredTime() { return myLastDeliveredMsgTs; }
    public void setMyDeliveredTime(long value) { myLastDeliveredMsgTs = value; }
    public void setMyLastDelivered(long value) { myLastDeliveredMsgTs = value; }
    public void setLastSentTime(long value) { myLastDeliveredMsgTs = value; }
    public long getLastReadMsgTs() { return lastReadMsgTs; }
    public void setLastReadMsgTs(long value) { lastReadMsgTs = value; }
    public long getLastRead() { return lastReadMsgTs; }
    public long getLastReadTime() { return lastReadMsgTs; }
    public void setLastReadTime(long value) { lastReadMsgTs = value; }
    public long getPeerReadTime() { return lastReadMsgTs; }
    public void setPeerReadTime(long value) { lastReadMsgTs = value; }
    public void setLastReadTs(long value) { lastReadMsgTs = value; }
    public long getLastDeliveredMsgTs() { return lastDeliveredMsgTs; }
    public void setLastDeliveredMsgTs(long value) { lastDeliveredMsgTs = value; }
    public long getLastDelivered() { return lastDeliveredMsgTs; }
    public long getPeerDeliveredTime() { return lastDeliveredMsgTs; }
    public void setPeerDeliveredTime(long value) { lastDeliveredMsgTs = value; }
    public void setLastDeliveredTs(long value) { lastDeliveredMsgTs = value; }
    public AccountProfile getOwner() { return owner; }
    public void setOwner(AccountProfile value) { owner = value; }
    public void setAccount(AccountProfile value) { owner = value; }
    public AccountProfile getAccount() { return owner; }
    public AccountProfile getAccountProfile() { return owner; }
    public AccountProfile getPeer() { return owner; }
    public AccountProfile getPartner() { return owner; }
    public AccountProfile getDirectUser() { return owner; }
    public AccountProfile getDmUser() { return owner; }
    /** The peer's phone, shown in place of an avatar on calls. */
    public String getPhone() { return owner == null ? null : owner.getPhone(); }
    public ChatMessage getPinnedMessage() { return pinnedMessage; }
    public void setPinnedMessage(ChatMessage value) { pinnedMessage = value; }
    public ChatMessage getLastMessage() { return lastMessage; }
    public void setLastMessage(ChatMessage value) { lastMessage = value; }
    public RealmList<ChatMessage> getMessages() { return messages; }
    public void setMessages(RealmList<ChatMessage> value) { messages = value; }
    public RealmList<ChatMessage> getAllMessages() { return messages; }
    public RealmList<ChatMessage> getLinkedMessages() { return messages; }
    public RealmList<ChatMessage> getMessageList() { return messages; }
    public RealmList<ChatMessage> getMessageResults() { return messages; }
    public RealmList<AccountProfile> getRecipients() { return recipients; }
    public void setRecipients(RealmList<AccountProfile> value) { recipients = value; }
    public RealmList<AccountProfile> getMembers() { return recipients; }
    public RealmList<AccountProfile> getProfiles() { return recipients; }
    /** The banned accounts, as the blacklist screen lists them. */
    public RealmList<AccountProfile> getParticipants() { return blackList; }
    public RealmList<AccountProfile> getRealm() { return recipients; }
    public RealmList<AccountDetails> getRoles() { return roles; }
    public void setRoles(RealmList<AccountDetails> value) { roles = value; }
    public RealmList<AccountDetails> getPermissions() { return roles; }
    public RealmList<AccountDetails> getTags() { return roles; }
    public RealmList<AccountDetails> getBots() { return roles; }
    public RealmList<AccountDetails> getAccountDetails() { return roles; }
    public RealmList<AccountProfile> getBlackList() { return blackList; }
    public void setBlackList(RealmList<AccountProfile> value) { blackList = value; }
    public RealmList<AccountProfile> getBlacklist() { return blackList; }

    public ChatMessage getPendingMessage() { return pendingMessage; }
    public void setPendingMessage(ChatMessage value) { pendingMessage = value; }
    public String getLastMessageId() { return lastMessageId; }
    public void setLastMessageId(String value) { lastMessageId = value; }
    public String getLastLoadedMessageId() { return lastMessageId; }
    public void setLastMessageUrl(String value) { lastMessageId = value; }
    public String getPinnedMessageId() { return pinnedMessageId; }
    public void setPinnedMessageId(String value) { pinnedMessageId = value; }
    /** The role names, comma separated, as setPermissions keeps them. */
    public String getPermissionsString() {
        StringBuilder b = new StringBuilder();
        for (AccountDetails r : roles) b.append(b.length() > 0 ? "," : "").append(r.getName());
        return b.toString();
    }
    public void setPermissions(String value) { permissions = value; }
    public long getUnreadCount() { return unreadCount; }
    public void setUnreadCount(long value) { unreadCount = value; }
    public long getMessageCount() { return unreadCount; }
    public void setMessageCount(long value) { unreadCount = value; }
    public long getCreatedAt() { return createdAt; }
    public void setCreatedAt(long value) { createdAt = value; }
    public long getRevision() { return revision; }
    public void setRevision(long value) { revision = value; }
    /** Notification mode: 0 notifies, other values mute the chat. */
    public int getNotifyMode() { return mute; }
    public int getNotificationMode() { return mute; }
    public boolean getNotify() { return mute == 0; }
    public void setMute(int value) { mute = value; }
    public boolean isNotificationsEnabled() { return mute == 0; }
    public boolean isMuted() { return mute != 0; }
    public void setMuted(boolean value) { mute = value ? 1 : 0; }
    public boolean isArchived() { return archived; }
    public void setArchived(boolean value) { archived = value; }
    public void setBlocked(boolean value) { blocked = value; }
    public boolean isHidden() { return hidden; }
    /** Hides the chat while its delete request is out. */
    public void markDeleting() { hidden = true; }
    public boolean isPermanent() { return permanent; }
    public void setSynced(boolean value) { synced = value; }
    public void setNeedsSync(boolean value) { needsSync = value; }
    public void setFlag(Boolean value) { flag = value; }

    /** Listens for changes of this chat until stopListening. */
    public void addUpdateListener(ResultListener<Channel> listener) {
        listening = true;
        addChangeListener(listener);
    }

    public void setDownloadListener(ResultListener<Channel> listener) {
        addUpdateListener(listener);
    }

    public boolean isListening() { return listening; }

    public void stopListening() {
        listening = false;
        removeAllChangeListeners();
    }

    /** Sets the cover background; null clears it. */
    public void clearRelated(String value) { background = value; }
}
