/*
 * Defines the JSON shapes for messaging: media payload classes gathered under MessageMedia, and
 * request classes for sending, bundling, fetching, editing, clearing, converting and reacting to
 * messages. It also holds constant tables for the integer and string codes those fields carry.
 * Each of the nine request classes has a constructor, a nested Result and an Error table of
 * numeric codes. Constructors may set only some fields, leaving the rest null until assigned.
 * GetMessage returns PublicMessage records, and BundleMessage reuses SendMessage both as its
 * element type and for its per-message results.
 */
package app.utils.protocols;

import app.utils.protocols.WSObjects.WSError;
import app.utils.protocols.WSObjects.WSObject;

import java.util.Map;

public class MessageMethods {

    /**
     * Referenced by MessageMedia.channel. No field is required; the role maps hold an Integer
     * array per string key, and the recipient maps hold a String per key.
     */
    public static class ChannelUpdate implements WSObject {
        public String description;
        public String icon;
        public String pinnedId;
        public Map<String, String> recipientsAdd;
        public String[] recipientsBlacklisted;
        public Map<String, String> recipientsChangeRole;
        public String[] recipientsRemove;
        public String[] recipientsWhitelisted;
        public Map<String, Integer[]> rolesAdd;
        public String[] rolesRemove;
        public Map<String, Integer[]> rolesUpdate;
        public String title;
    }

    /**
     * Element type of MediaCall.activeParticipants; only direction is required, and accountId and
     * phone may be null.
     */
    public static class Participant implements WSObject {
        public String accountId;

        @JsonRequired
        public String direction;

        public String phone;
    }

    /**
     * In the media classes, fileId is required wherever it appears except in MediaGif. Every size
     * and duration is an Integer, and every width and height a Double.
     */
    public static class MediaAudio implements WSObject {
        public Integer duration;

        @JsonRequired
        public String fileId;

        public String label;
        public String mimeType;
        public Integer size;
    }

    /**
     * Five of the six fields are required; only callTime may be null, and it is a Double like the
     * createdAt fields elsewhere in this file.
     */
    public static class MediaCall implements WSObject {
        @JsonRequired
        public Participant[] activeParticipants;

        @JsonRequired
        public String callId;

        @JsonRequired
        public String callState;

        public Double callTime;

        @JsonRequired
        public String callType;

        @JsonRequired
        public Boolean video;
    }

    public static class MediaContact implements WSObject {
        public String accountId;
        public String firstName;
        public String lastName;

        @JsonRequired
        public String phoneNumber;

        public String username;
    }

    public static class MediaFile implements WSObject {
        @JsonRequired
        public String fileId;

        public String fileName;
        public String mimeType;
        public Integer size;
    }

    /**
     * No field is required, not even fileId, so an instance may hold only the external URL fields.
     */
    public static class MediaGif implements WSObject {
        public Integer duration;
        public String externalGifUrl;
        public String externalThumbUrl;
        public String externalUrl;
        public String fileId;
        public Double h;
        public Boolean hasAudio;
        public String mimeType;
        public Integer size;
        public Double w;
    }

    public static class MediaImage implements WSObject {
        @JsonRequired
        public String fileId;

        public Double h;
        public String mimeType;
        public Integer size;
        public Double w;
    }

    /**
     * Both coordinates are required Doubles; label is optional.
     */
    public static class MediaLocation implements WSObject {
        public String label;

        @JsonRequired
        public Double latitude;

        @JsonRequired
        public Double longitude;
    }

    /**
     * All four fields are optional Strings.
     */
    public static class MediaSMS implements WSObject {
        public String fromAccount;
        public String fromNumber;
        public String toAccount;
        public String toNumber;
    }

    public static class MediaSticker implements WSObject {
        @JsonRequired
        public String fileId;

        public Double h;
        public String mimeType;
        public Double w;
    }

    public static class MediaVideo implements WSObject {
        public Integer duration;

        @JsonRequired
        public String fileId;

        public Double h;
        public String mimeType;
        public Integer rotation;
        public Integer size;
        public Double w;
    }

    public static class MediaVoice implements WSObject {
        public Integer duration;

        @JsonRequired
        public String fileId;

        public String mimeType;
        public Integer size;
        public String waveform;
    }

    public static class Media implements WSObject {
        public String accountId;
        public String phone;
    }

    /**
     * type and state are required Strings; the WalletType and WalletState tables at the end of
     * this file list string values for them. amount is a Double, and both time fields are optional
     * Doubles.
     */
    public static class MediaWallet implements WSObject {
        @JsonRequired
        public Double amount;

        public Double completedAt;
        public Double createdAt;

        @JsonRequired
        public String currency;

        public String description;
        public String fromAccount;

        @JsonRequired
        public String id;

        @JsonRequired
        public String state;

        public String toAccount;

        @JsonRequired
        public String type;
    }

    public static class Request {

        /**
         * The constructor sets channelId, type, body and media; entities, localId and
         * replyMessageId stay null until assigned. type is an Integer such as a MessageType code,
         * and only type and channelId are required.
         */
        public static class SendMessage implements WSObject {
            public MessageEntity[] entities;

            public String localId;

            public String replyMessageId;

            @JsonRequired
            public Integer type;

            @JsonRequired
            public String channelId;

            public String body;
            public MessageMedia media;

            public SendMessage(String channelId,
                                Integer type,
                                String body,
                                MessageMedia media) {
                this.channelId = channelId;
                this.type = type;
                this.body = body;
                this.media = media;
            }

            /**
             * Codes are per call: the same condition has a different number in each Error table.
             * For example, recipientNotFound is 300032 here, 300060 in BundleMessage and 300206 in
             * GetMessageStatus. These fields are static int, read as
             * SendMessage.Error.recipientNotFound.
             */
            public static class Error {
                public static int account_idNotFound = 300026;
                public static int addToBlackListCanNot = 300053;
                public static int audioTypeError = 300158;
                public static int canNotFoundPinnedMessage = 300137;
                public static int chanelNotFound = 300025;
                public static int chanelRecipientAddNotFound = 300030;
                public static int chanelRecipientRemoveNotFound = 300029;
                public static int chanelTitleNotFound = 300031;
                public static int contactTypeError = 300166;
                public static int descriptionNotFound = 300140;
                public static int fileTypeError = 300162;
                public static int haveNotPermAddRec = 300198;
                public static int haveNotPermRemoveRec = 300022;
                public static int imageTypeError = 300160;
                public static int locationTypeError = 300165;
                public static int manageRolePermError = 300141;
                public static int permissionUpdateChannelError = 300059;
                public static int PinnedMessageAlreadyRemoved = 300138;
                public static int PinnedMessageCanNot = 300058;
                public static int pinnedMessageIdSepError = 300139;
                public static int recipientCanNotSendMess = 300034;
                public static int recipientForAddToBlackNot = 300047;
                public static int recipientForRemoveFromBlackNot = 300048;
                public static int recipientIsInBlackList = 300056;
                public static int recipientNotFound = 300032;
                public static int recipientsChangeRoleNotFound = 300145;
                public static int removeRoleNotFound = 300143;
                public static int roleAddNotFound = 300142;
                public static int sendMediaError = 300113;
                public static int sendStickersGifsError = 300114;
                public static int session_idNotFound = 300027;
                public static int stickerTypeError = 300163;
                public static int textTypeError = 300164;
                public static int updateRoleNotFound = 300144;
                public static int videoTypeError = 300159;
                public static int voiceTypeError = 300161;
            }

            /**
             * createdAt and id are required in the reply; localId may be null.
             */
            public class Result implements WSObject {
                @JsonRequired
                public Double createdAt;

                @JsonRequired
                public String id;

                public String localId;
            }
        }

        /**
         * Both fields are required and set by the constructor. The Result holds a required map
         * from string keys to integer values.
         */
        public static class GetMessageStatus implements WSObject {
            @JsonRequired
            public String channelId;

            @JsonRequired
            public String id;

            public GetMessageStatus(String channelId,
                                String id) {
                this.channelId = channelId;
                this.id = id;
            }

            public static class Error {
                public static int account_idNotFound = 300202;
                public static int channelNotFound = 300203;
                public static int errorMessageId = 300204;
                public static int messageNotFound = 300205;
                public static int methodNotWorkForThisChannelType = 300214;
                public static int recipientNotFound = 300206;
            }

            public class Result implements WSObject {
                @JsonRequired
                public Map<String, Integer> accountIds;
            }
        }

        /**
         * Only channelId and id are required; text, entities and state may each be passed as null.
         * state is an Integer of the same kind as the MessageState codes.
         */
        public static class EditMessage implements WSObject {
            @JsonRequired
            public String channelId;

            @JsonRequired
            public String id;

            public String text;

            public MessageEntity[] entities;

            public Integer state;

            public EditMessage(String channelId,
                                String id,
                                String text,
                                MessageEntity[] entities,
                                Integer state) {
                this.channelId = channelId;
                this.id = id;
                this.text = text;
                this.entities = entities;
                this.state = state;
            }

            public static class Error {
                public static int accountIDNotChange = 300007;
                public static int account_idNotFound = 300004;
                public static int canNotEdit = 300049;
                public static int canNotFindMessage = 300003;
                public static int canNotFoundText = 300050;
                public static int changeStateTimeOut = 300148;
                public static int chanelNotFound = 300002;
                public static int errorMessageID = 300122;
                public static int session_idNotFound = 300005;
                public static int userNotFoundInChannel = 300121;
                public static int youCanNorRemoveThisTypeMessage = 300150;
            }

            public class Result implements WSObject {}
        }

        /**
         * Groups several SendMessage entries under one channelId. Each entry still carries its own
         * channelId, set when it was constructed.
         */
        public static class BundleMessage implements WSObject {
            @JsonRequired
            public String channelId;
            @JsonRequired
            public SendMessage[] messages;

            public BundleMessage(String channelId,
                                SendMessage[] messages) {
                this.channelId = channelId;
                this.messages = messages;
            }


            /**
             * Neither field is required, so either may be null. errors maps string keys to WSError
             * objects, and responses holds SendMessage.Result entries.
             */
            public class Result implements WSObject {
               public Map<String, WSError> errors;
               public SendMessage.Result[] responses;
            }

            /**
             * Same kinds of conditions as SendMessage.Error but different numbers, e.g.
             * chanelNotFound is 300051 here against 300025 there.
             */
            public static final class Error {
                public static int account_idNotFound = 300052;
                public static int audioTypeError = 300064;
                public static int chanelNotFound = 300051;
                public static int chanelTitleNotFound = 300061;
                public static int contactTypeError = 300073;
                public static int cretaedAtFromdifferentSysError = 300077;
                public static int descriptionNotFound = 300063;
                public static int fileTypeError = 300069;
                public static int imageTypeError = 300067;
                public static int locationTypeError = 300072;
                public static int messageFromDifferentSysError = 300076;
                public static int pinnedMessageIdSepError = 300062;
                public static int recipientCanNotSendMess = 300075;
                public static int recipientIsInBlackList = 300055;
                public static int recipientNotFound = 300060;
                public static int sendMediaError = 300065;
                public static int sendStickersGifsError = 300074;
                public static int session_idNotFound = 300054;
                public static int stickerTypeError = 300070;
                public static int textTypeError = 300071;
                public static int videoTypeError = 300066;
                public static int voiceTypeError = 300068;
                public static int youCanNotThisTypeMessageHere = 300078;
            }
        }

        /**
         * Only channelId is sent; the Result declares no fields.
         */
        public static class ClearMessages implements WSObject {
            @JsonRequired
            public String channelId;

            public ClearMessages(String channelId) {
                this.channelId = channelId;
            }

            public class Result implements WSObject {}

            public static final class Error {
                public static int channelNotFound = 300127;
                public static int recipientNotFound = 300128;
            }
        }

        /**
         * channelId, id and order are required, while limit may be null; order takes a string such
         * as those in MessageOrder.
         */
        public static class GetMessage implements WSObject {
            @JsonRequired
            public String channelId;

            @JsonRequired
            public String[] id;

            public Integer limit;

            @JsonRequired
            public String order;

            public GetMessage(String channelId,
                                String[] id,
                                Integer limit,
                                String order) {
                this.channelId = channelId;
                this.id = id;
                this.limit = limit;
                this.order = order;
            }

            /**
             * Single-id form of the constructor: new GetMessage(c, "m1", 20, MessageOrder.BEFORE)
             * sends id as the array {"m1"}.
             */
            public GetMessage(String channelId,
                                String id,
                                Integer limit,
                                String order) {
                this.channelId = channelId;
                // A null id here yields a one-element array holding null, not a null array.
                this.id = new String[] {id};
                this.limit = limit;
                this.order = order;
            }

            public static class Error {
                public static int message_idNotFound = 300044;
                public static int accountIdNotFound = 300017;
                public static int chanelNotFound = 300019;
                public static int errorGetMessageID = 300124;
                public static int limitNotFound = 300020;
                public static int limitSoMore = 300021;
                public static int recipientIsInBlackList = 300057;
                public static int recipientNotFound = 300046;
            }

            /**
             * The fetched messages come back as a required array of PublicMessage records.
             */
            public class Result implements WSObject {
                @JsonRequired
                public PublicMessage[] messages;
            }
        }

        /**
         * All three fields are required, and the constructor takes them in the order id,
         * channelId, smsPhoneNumber. The Result returns a required id and createdAt.
         */
        public static class MessageToSms implements WSObject {
            @JsonRequired
            public String id;

            @JsonRequired
            public String channelId;

            @JsonRequired
            public String smsPhoneNumber;

            public MessageToSms(String id,
                                String channelId,
                                String smsPhoneNumber) {
                this.id = id;
                this.channelId = channelId;
                this.smsPhoneNumber = smsPhoneNumber;
            }

            public static final class Error {
                public static int authorError = 300126;
                public static int bodyOfMessageNot = 300189;
                public static int canNotConverToSMS = 300125;
                public static int channelNotFound = 300118;
                public static int hasNoPerm = 300120;
                public static int messageNotFound = 300123;
                public static int recipientNotFound = 300119;
            }

            public class Result implements WSObject {
                @JsonRequired
                public Double createdAt;

                @JsonRequired
                public String id;
            }
        }

        /**
         * All four fields are required. action is a String, so it takes the ReactionAction values
         * "add" or "remove" rather than the integer ReactionActionInt codes.
         */
        public static class ReactionMessage implements WSObject {
            @JsonRequired
            public String id;

            @JsonRequired
            public String channelId;

            @JsonRequired
            public String reaction;

            @JsonRequired
            public String action;

            public ReactionMessage(String id,
                                String channelId,
                                String reaction,
                                String action) {
                this.id = id;
                this.channelId = channelId;
                this.reaction = reaction;
                this.action = action;
            }

            public class Result implements WSObject {}

            public static final class Error {
                public static int chanelNotFound = 300079;
                public static int limitReactError = 300082;
                public static int messageNotFound = 300080;
                public static int recipientNotFound = 300081;
            }
        }

        /**
         * The three-argument constructor leaves limit, minCreatedAt and reaction null; the
         * six-argument one sets all six fields. minCreatedAt is a Double, like the createdAt of
         * each returned Reaction.
         */
        public static class GetReactions implements WSObject {
            @JsonRequired
            public String id;

            @JsonRequired
            public String channelId;

            public Boolean byAccountId;

            public Integer limit;

            public Double minCreatedAt;

            public String reaction;

            public GetReactions(String id,
                                String channelId,
                                Boolean byAccountId) {
                this.id = id;
                this.channelId = channelId;
                this.byAccountId = byAccountId;
            }

            public GetReactions(String id,
                                String channelId,
                                Integer limit,
                                Double minCreatedAt,
                                String reaction,
                                Boolean byAccountId) {
                this.id = id;
                this.channelId = channelId;
                this.limit = limit;
                this.minCreatedAt = minCreatedAt;
                this.reaction = reaction;
                this.byAccountId = byAccountId;
            }

            public static final class Error {
                public static int chanelNotFound = 300082;
                public static int messageNotFound = 300083;
                public static int recipientNotFound = 300087;
            }

            /**
             * reactions is required, while the counts map from string keys to integers may be
             * null.
             */
            public class Result implements WSObject {
                public Map<String, Integer> counts;

                @JsonRequired
                public Reaction[] reactions;
            }
        }
    }

    /**
     * Every field is required; createdAt is a Double, as in the other records here.
     */
    public static class Reaction implements WSObject {
        @JsonRequired
        public String accountId;

        @JsonRequired
        public Double createdAt;

        @JsonRequired
        public String messageId;

        @JsonRequired
        public String reaction;
    }

    /**
     * Not a WSObject. myReaction starts null, so it has three states: null, true and false. count
     * starts at 0 rather than null, so it can be read or incremented at once without a null check.
     */
    public static class LocalReaction {
        public Boolean myReaction = null;
        public Integer count = 0;
    }

    /**
     * String forms of the reaction action, matching the String type of ReactionMessage.action.
     */
    public static class ReactionAction {
        public static final String ADD = "add";
        public static final String REMOVE = "remove";
    }

    /**
     * Integer forms of the same actions, matching the Integer type of MessageReaction.action.
     */
    public static class ReactionActionInt {
        public static final int ADD = 0;
        public static final int REMOVE = 1;
    }

    public static class Notifications implements WSObject {}

    /**
     * Only channelId and id are required; every other field may be null. type and state are
     * Integers like the MessageType and MessageState codes, and deleted maps string keys to Double
     * values.
     */
    public static class PublicMessage implements WSObject {
        public String author;
        public String body;

        @JsonRequired
        public String channelId;

        public Double createdAt;
        public Map<String, Double> deleted;
        public MessageEntity[] entities;

        @JsonRequired
        public String id;

        public MessageMedia media;
        public Boolean reacted;
        public MessageReaction[] reactions;
        public String replyMessageId;
        public Integer state;
        public Integer type;
        public Double updatedAt;
    }

    /**
     * All three fields are required; action holds an integer code such as those in
     * ReactionActionInt.
     */
    public static class MessageReaction implements WSObject {
        @JsonRequired
        public String accountId;

        @JsonRequired
        public Integer action;

        @JsonRequired
        public String reaction;
    }

    /**
     * type is the only required field, holding an EntityType code. The no-argument constructor
     * leaves every field null, type included. The four-argument one leaves mention null, and only
     * the five-argument one sets mention.
     */
    public static class MessageEntity implements WSObject {
        @JsonRequired
        public Integer type;

        public String value;

        public Integer start;

        public Integer end;

        public String mention;

        public MessageEntity() {
        }

        public MessageEntity(Integer type, String value, Integer start, Integer end) {
            this.type = type;
            this.value = value;
            this.start = start;
            this.end = end;
        }

        public MessageEntity(Integer type, String value, Integer start, Integer end, String mention) {
            this.type = type;
            this.value = value;
            this.start = start;
            this.end = end;
            this.mention = mention;
        }
    }

    /**
     * Seventeen codes covering each integer from 0 to 16 exactly once, with UNKNOWN as 0.
     */
    public static class EntityType {
        public static final int BANK_CARD = 16;
        public static final int BLOCK_QUOTE = 14;
        public static final int BOLD = 8;
        public static final int BOT_COMMAND = 4;
        public static final int CODE = 10;
        public static final int EMAIL = 7;
        public static final int HASH_TAG = 3;
        public static final int ITALIC = 9;
        public static final int MENTION = 1;
        public static final int PHONE_NUMBER = 12;
        public static final int PRE = 11;
        public static final int ROLE = 2;
        public static final int STRIKE_THROUGH = 13;
        public static final int UNDERLINE = 15;
        public static final int UNKNOWN = 0;
        public static final int URL = 5;
        public static final int URL_PREVIEW = 6;
    }

    /**
     * String values for GetMessage.order.
     */
    public static class MessageOrder {
        public static final String AFTER = "after";
        public static final String BEFORE = "before";
        public static final String SPECIFIC = "specific";
    }

    /**
     * Thirteen optional fields, one per media kind, with channel holding a ChannelUpdate. None is
     * marked required.
     */
    public static class MessageMedia implements WSObject {
        public MediaAudio audio;
        public MediaCall call;
        public ChannelUpdate channel;
        public MediaContact contact;
        public MediaFile file;
        public MediaGif gif;
        public MediaImage image;
        public MediaLocation location;
        public MediaSMS sms;
        public MediaSticker sticker;
        public MediaVideo video;
        public MediaVoice voice;
        public MediaWallet wallet;
    }

    /**
     * Codes run in sequence from WAITING at -1 to CONTENT_READ at 4, with SEND_ERROR set apart at
     * 10.
     */
    public static class MessageStatus {
        public static final int WAITING = -1;
        public static final int SENDING = 0;
        public static final int SEND = 1;
        public static final int DELIVERED = 2;
        public static final int SEEN = 3;
        public static final int CONTENT_READ = 4;
        public static final int SEND_ERROR = 10;
    }

    /**
     * Integer codes 0 to 2, of the kind held by the state fields of EditMessage and PublicMessage.
     */
    public static class MessageState {
        public static final int ORIGINAL = 0;
        public static final int EDITED = 1;
        public static final int DELETED = 2;
    }

    public static class LinkMediaType {
        public static final String audio = "audio";
        public static final String video = "video";
        public static final String image = "image";
        public static final String application = "application";
    }

    /**
     * Codes fall into blocks: 0 to 11 for content kinds, 100 to 111 for channel and recipient
     * changes (e.g. a title change is 105), 200 for CALL, 300 for PAYMENT, and 1000 and above for
     * the rest.
     */
    public static class MessageType {
        public static final int DATE = 1000;
        public static final int SYSTEM_MESSAGE = 1005;
        public static final int NONE = 0;
        public static final int TEXT = 1; //text
        public static final int IMAGE = 2; //image
        public static final int VIDEO = 3; //video
        public static final int AUDIO = 4; //audio
        public static final int VOICE = 5;
        public static final int LOCATION = 6;
        public static final int CONTACT = 7;
        public static final int STICKER = 8;
        public static final int FILE = 9;
        public static final int SMS = 10;
        public static final int GIF = 11;

        /* Start from 100 */
        public static final int ROLES_ADD = 100;
        public static final int ROLES_REMOVE = 101;
        public static final int ROLES_UPDATE = 102;
        public static final int RECIPIENTS_ADD = 103;
        public static final int RECIPIENTS_REMOVE = 104;

        public static final int CHANNEL_TITLE_CHANGE = 105;
        public static final int CHANNEL_ICON_CHANGE = 106;
        public static final int CHANNEL_PINNED_MESSAGE = 107;

        public static final int RECIPIENTS_BLACKLISTED = 108;
        public static final int RECIPIENTS_WHITELISTED = 109;
        public static final int RECIPIENTS_CHANGE_ROLE = 110;

        public static final int CHANNEL_CHANGE_DESCRIPTION = 111;

        public static final int CALL = 200;

        public static final int PAYMENT = 300;

        /**
         * The 1000 block is declared out of numeric order: DATE is 1000, MESSAGE_DELETED 1003,
         * UNKNOWN 1004 and SYSTEM_MESSAGE 1005, with 1001 and 1002 unassigned.
         */
        public static final int UNKNOWN = 1004;

        public static final int MESSAGE_DELETED = 1003;
    }

    /**
     * String names whose values equal the constant names.
     */
    public static class SystemMessageType {
        public static final String AccountJoined = "AccountJoined";
        public static final String AccountRemoved = "AccountRemoved";
    }

    /**
     * String action names; CANCEL is held alongside the typing, uploading, recording, choosing and
     * location actions.
     */
    public static class MessageAction {
        public static final String TYPING = "typing";
        public static final String UPLOADING_VIDEO = "uploadingVideo";
        public static final String UPLOADING_AUDIO = "uploadingAudio";
        public static final String UPLOADING_IMAGE = "uploadingImage";
        public static final String UPLOADING_DOCUMENT = "uploadingDocument";
        public static final String RECORDING_AUDIO = "recordingAudio";
        public static final String RECORDING_VIDEO = "recordingVideo";
        public static final String CHOOSING_CONTACT = "choosingContact";
        public static final String GEO_LOCATION = "geoLocation";
        public static final String CANCEL = "cancel";
    }

    /**
     * String values of the kind held by MediaWallet.type.
     */
    public static class WalletType {
        public static final String credit = "credit";
        public static final String payment = "payment";
        public static final String refund = "refund";
        public static final String sale = "sale";
        public static final String transfer = "transfer";
        public static final String voidd = "void";

    }

    /**
     * String values of the kind held by MediaWallet.state.
     */
    public static class WalletState {
        public static final String initiated = "initiated";
        public static final String pending = "pending";
        public static final String completed = "completed";
        public static final String cancelled = "cancelled";
        public static final String rejected = "rejected";
        public static final String error = "error";
    }
}
