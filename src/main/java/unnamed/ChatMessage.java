package unnamed;

import android.content.Context;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

/**
 * One message of a chat (schema "ChatDetails"). id is the local key; messageId is the server's id,
 * null until the server accepted the message. status: -1 waits to be sent, 0 is on its way, 1 sent,
 * 2 delivered, 3 read, 10 failed. state is the server's state of the message (2 deleted) and, while
 * its file downloads, 1. attachStatus is the transfer state of its file (3 done or nothing to
 * upload, 2 failed). own marks messages the server wrote itself (no author), drawn as service rows.
 * Callers reach one column under several names; each alias names its column.
 */
public class ChatMessage extends RealmObject {
    @PrimaryKey
    public String id = UUID.randomUUID().toString().toUpperCase();
    public String messageId;
    public String channelId;
    public AccountProfile author;
    public String text;
    public int type;
    public int status = -1;
    public int state;
    public int attachStatus;
    public long timeStamp;
    public String replyMessageId;
    public int flag;
    public boolean own;
    public CallSession options;
    public RealmList<LinkItem> mentions = new RealmList<>();
    public RealmList<IdentifiedItem> reactions = new RealmList<>();

    public RealmList<AccountProfile> members;
    public String sourceId;
    public String key;
    public int progressStatus;

    public ChatMessage() {
    }

    public ChatMessage(String id) {
        this.id = id;
    }

    public String getId() { return id; }
    public void setId(String value) { id = value; }
    public String getLocalId() { return id; }
    public String getMessageId() { return messageId; }
    public void setMessageId(String value) { messageId = value; }
    public String getRemoteId() { return messageId; }
    public void setRemoteId(String value) { messageId = value; }
    public String getChannelId() { return channelId; }
    public void setChannelId(String value) { channelId = value; }
    public String getChatId() { return channelId; }
    public void setChatId(String value) { channelId = value; }
    public AccountProfile getAuthor() { return author; }
    public void setAuthor(AccountProfile value) { author = value; }
    public AccountProfile getSender() { return author; }
    public void setSender(AccountProfile value) { author = value; }
    public void setAccount(AccountProfile value) { author = value; }
    public String getAuthorId() { return author == null ? null : author.getAccountId(); }

    /** Sets an author holding only the account id, for copies that are not stored. */
    public void setAuthorId(String accountId) {
        author = new AccountProfile();
        author.setAccountId(accountId);
    }

    public String getText() { return text; }
    public void setText(String value) { text = value; }
    public void setBody(String value) { text = value; }
    public String getContent() { return text; }
    public String getDisplayText(Context context) { return text; }
    public String getSystemText(Context context) { return text; }
    public int getType() { return type; }
    public void setType(int value) { type = value; }
    public int getMessageType() { return type; }
    public int getContentType() { return type; }
    public int getSendStatus() { return status; }
    public void setSendStatus(int value) { status = value; }
    public int getDeliveryState() { return status; }
    public void setDeliveryState(long value) { status = (int) value; }
    public int getStatus() { return status; }
    public void setStatus(int value) { status = value; }
    public int getState() { return state; }
    public void setState(int value) { state = value; }
    public int getDownloadStatus() { return attachStatus; }
    public int getKind() { return attachStatus; }
    public int getTransferState() { return attachStatus; }
    public void setSyncState(int value) { attachStatus = value; }
    public long getTimeStamp() { return timeStamp; }
    public void setTimeStamp(long value) { timeStamp = value; }
    public long getTimestamp() { return timeStamp; }
    public void setTimestamp(long value) { timeStamp = value; }
    public long getCreatedAt() { return timeStamp; }
    public void setCreatedAt(long value) { timeStamp = value; }
    public void setUpdatedAt(long value) { timeStamp = value; }
    public long getTime() { return timeStamp; }
    public long getDate() { return timeStamp; }
    public String getReplyMessageId() { return replyMessageId; }
    public void setReplyMessageId(String value) { replyMessageId = value; }
    public String getReplyId() { return replyMessageId; }
    /** 1 edited, 2 deleted for this account only. */
    public void setFlag(int value) { flag = value; }
    public int getEdited() { return flag; }
    public int getEditedFlag() { return flag; }
    public boolean isOwn() { return own; }
    public void setOwn(boolean value) { own = value; }
    public boolean isSystem() { return own; }
    public boolean isFlagged() { return own; }
    public boolean isHidden() { return own; }
    public boolean isServiceMessage() { return own; }
    /** Deleted messages are not shown in the media viewer. */
    public boolean isRenderable() { return state != 2; }
    /** Only messages the server knows can be edited or deleted there. */
    public boolean canEdit() { return messageId != null; }
    public boolean isDeletable() { return messageId != null; }
    public CallSession getOptions() { return options; }
    public CallSession getMedia() { return options; }
    public void setMedia(CallSession value) { options = value; }
    public CallSession getAttachment() { return options; }
    public void setAttachment(CallSession value) { options = value; }
    public CallSession getCallSession() { return options; }
    public void setCallSession(CallSession value) { options = value; }
    public void setVoiceRecord(CallSession value) { options = value; }
    public CallSession getSession() { return options; }
    public CallSession getMediaObject() { return options; }
    public CallSession getCallInfo() { return options; }
    public CallSession getExtra() { return options; }
    public RealmList<LinkItem> getEntities() { return mentions; }
    public RealmList<LinkItem> getMentions() { return mentions; }
    public RealmList<LinkItem> getLinks() { return mentions; }
    public RealmList<IdentifiedItem> getReactions() { return reactions; }
    public void setMembers(RealmList<AccountProfile> value) { members = value; }
    public String getSourceId() { return sourceId; }
    public void setKey(String value) { key = value; }
    public int getProgressStatus() { return progressStatus; }
    public void setProgressStatus(int value) { progressStatus = value; }
    public void setUploadState(int value) { progressStatus = value; }
}
