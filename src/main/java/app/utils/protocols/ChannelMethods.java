/*
 * Declares the message shapes and constant tables for channel operations. PublicChannel is the
 * channel record, with maps of roles, recipients and blacklist entries. The request classes under
 * Request each pair a payload with a nested Result, and most also carry an Error table of numeric
 * codes; a Notifications payload follows them. Permission codes in Permissions are plain ints from
 * 0 to 12. The Roles enum binds each role name to one of the sets those getters build, the same
 * Integer form used by Role.permissions and by ChannelUpdate's role maps. Beyond constructors and
 * these fixed tables there is no logic.
 */
package app.utils.protocols;

import java.util.Map;

public class ChannelMethods {
    /**
     * String values for a channel's kind, matching the String channelType fields of PublicChannel
     * and CreateChannel.
     */
    public static class ChannelType {
        public static final String BROADCAST = "Broadcast";
        public static final String DM = "DM";
        public static final String GROUP = "Group";
        public static final String SAVED = "Saved";
        public static final String STORE = "Store";
    }

    public static class BlockedBy implements WSObjects.WSObject {
        @JsonRequired
        public String accountId;
        @JsonRequired
        public Double date;

        public BlockedBy() {
        }

        ;
    }

    public static class PublicChannel implements WSObjects.WSObject {
        @JsonRequired
        public String id;
        public String title;
        public String topic;
        public String ownerId;
        public String icon;
        /**
         * Role definitions keyed by a String; each Role carries its permission codes and a
         * ChangeRoleType value.
         */
        public Map<String, Role> roles;
        public String channelType;
        public Boolean nsfw;
        public Boolean isPrivate;
        public String url;
        public Boolean isActive;
        /**
         * Integer code; DeliveryOption lists 0 NORMAL, 1 MUTED, 2 ARCHIVE and 3 SNOOZE.
         */
        public Integer deliveryOption;
        public Double snoozeTtl;
        public Boolean sync;
        public Double createdAt;
        public String lastMessageId;
        public Double clearMessagesTs;
        public String lastReadMsgID;
        public String myLastReadMsgID;
        public String myLastDeliveredMsgID;
        public String lastDeliveredMsgID;
        public String parentId;
        public Integer recipientsCount;
        /**
         * Per-member read and delivery pointers keyed by a String; recipientsCount is a separate
         * field and is not derived from this map here.
         */
        public Map<String, Recipients> recipients;
        public String pinnedMessageId;
        public Map<String, BlockedBy> blacklist;


        public PublicChannel() {
        }
    }

    /**
     * Allowed values for Role.changeRoleType.
     */
    public static class ChangeRoleType {
        public static final String NOTHING = "nothing",
                EDIT = "edit",
                DELETE = "delete",
                EDIT_AND_DELETE = "editAndDelete";
    }

    /**
     * permissions holds Integer codes from Permissions; for example, the MEMBER set is {0, 1, 2,
     * 3, 4, 10}.
     */
    public static class Role implements WSObjects.WSObject {
        @JsonRequired
        public Integer[] permissions;
        @JsonRequired
        public String changeRoleType;

        public Role() {
        }

        ;
    }

    /**
     * role is a plain String, unlike Role, which carries the permission codes themselves.
     */
    public static class Recipients implements WSObjects.WSObject {
        @JsonRequired
        public String role;
        public String lastReadMsgId;
        public String lastDeliveredMsgId;

        public Recipients() {
        }
    }

    /**
     * Permission codes numbered 0 to 12 with no gaps, used as array elements rather than bit
     * flags. Each getter below builds a fresh array on every call, so a caller may edit the result
     * without affecting later calls.
     */
    public static class Permissions {
        public static final int changeGroupInfo = 0,
                sendMessage = 1,
                sendMedia = 2,
                sendStickersGifs = 3,
                pinMessages = 4,
                addToChannel = 5,
                removeFromChannel = 6,
                deleteMessages = 7,
                banRecipients = 8,
                manageRoles = 9,
                makeCall = 10,
                sendPayment = 11,
                sendSMS = 12;

        /**
         * Six codes: 0 to 4 plus makeCall (10). It lacks the management codes 5 to 9 and the
         * payment and SMS codes.
         */
        public static Integer[] getMemberPermissions() {
            return new Integer[]{changeGroupInfo, sendMessage, sendMedia, sendStickersGifs, pinMessages, makeCall};
        }

        /**
         * Eleven codes, 0 through 10. This is the member set plus addToChannel, removeFromChannel,
         * deleteMessages, banRecipients and manageRoles, and it still excludes sendPayment (11)
         * and sendSMS (12).
         */
        public static Integer[] getAdminPermissions() {
            return new Integer[]{changeGroupInfo, sendMessage, sendMedia, sendStickersGifs, pinMessages, addToChannel, removeFromChannel, deleteMessages, banRecipients, manageRoles, makeCall};
        }

        /**
         * Seven codes: 1 to 4, makeCall, sendPayment and sendSMS. It drops changeGroupInfo and
         * every add, remove, delete, ban and role code.
         */
        public static Integer[] getDMPermissions() {
            return new Integer[]{sendMessage, sendMedia, sendStickersGifs, pinMessages, makeCall, sendPayment, sendSMS};
        }

        /**
         * All thirteen codes, 0 to 12 in order.
         */
        public static Integer[] getAllPermissions() {
            return new Integer[]{changeGroupInfo, sendMessage, sendMedia, sendStickersGifs, pinMessages, addToChannel, removeFromChannel, deleteMessages, banRecipients, manageRoles, makeCall, sendPayment, sendSMS};
        }
    }

    /**
     * Fixed roles, each holding a name string and a permission array. SUBSCRIBER gets an empty
     * array, and MESSENGER and DM each call getDMPermissions separately, so they hold distinct
     * arrays with equal contents.
     */
    public enum Roles {
        ADMIN("@administrator", Permissions.getAdminPermissions()),
        MEMBER("@member", Permissions.getMemberPermissions()),
        SUBSCRIBER("@subscriber", new Integer[]{}),
        MESSENGER("@messenger", Permissions.getDMPermissions()),
        /**
         * DM's name is the literal string accountId, not the @-prefixed form used by the other
         * roles.
         */
        DM("accountId", Permissions.getDMPermissions());

        /**
         * Both fields are public and not final, so assigning to them or writing into the array
         * changes the constant for every user of the enum.
         */
        public String name;
        public Integer[] permissions;

        Roles(String name, Integer[] permissions) {
            this.name = name;
            this.permissions = permissions;
        }
    }

    /**
     * Integer codes matching the Integer deliveryOption fields of PublicChannel and ChannelUpdate.
     */
    public static class DeliveryOption {
        public static final int NORMAL = 0,
                MUTED = 1,
                ARCHIVE = 2,
                SNOOZE = 3;
    }
    //=======================================================

    public static class Request {
        public static class CreateChannel implements WSObjects.WSObject {
            public String title;
            public String topic;
            public String icon;
            @JsonRequired
            public String channelType;
            @JsonRequired
            public Boolean nsfw;
            @JsonRequired
            public Boolean isPrivate;
            @JsonRequired
            public String[] recipients;
            public String parentId;

            public String phoneNumber;
            public String countryCode;

            /**
             * Full form for titled channels; parentId, phoneNumber and countryCode stay null.
             */
            public CreateChannel(String title, String topic, String icon, String channelType, Boolean nsfw, Boolean isPrivate, String[] recipients) {
                this.title = title;
                this.topic = topic;
                this.icon = icon;
                this.channelType = channelType;
                this.nsfw = nsfw;
                this.isPrivate = isPrivate;
                this.recipients = recipients;
            }

            /**
             * Form that carries a phone number and country code. It fixes nsfw to false and
             * isPrivate to true, and leaves title, topic, icon and parentId null.
             */
            public CreateChannel(String channelType, String[] recipients, String phoneNumber, String countryCode) {
                this.channelType = channelType;
                this.nsfw = false;
                this.isPrivate = true;
                this.recipients = recipients;
                this.phoneNumber = phoneNumber;
                this.countryCode = countryCode;
            }

            /**
             * Minimal form: only channelType comes from the caller, nsfw and isPrivate are both
             * true, and recipients is an empty, non-null array.
             */
            public CreateChannel(String channelType) {
                this.channelType = channelType;
                this.nsfw = true;
                this.isPrivate = true;
                this.recipients = new String[]{};
            }

            /**
             * Non-static inner class, like the other Result classes here, so creating one in code
             * needs an enclosing CreateChannel instance. It adds no fields to PublicChannel.
             */
            public class Result extends PublicChannel {
            }

            /**
             * The codes are instance fields, not static, so they are read through an instance; for
             * example, new CreateChannel.Error().metadataSessionNotFound gives 130013.
             */
            public static class Error {
                public int metadataSessionNotFound = 130013;
                public int directMessageParticipantsError = 130014;
            }
        }

        /**
         * Partial update. The constructor sets only id and every other field starts null, so a
         * caller assigns just the fields it wants to change.
         */
        public static class ChannelUpdate implements WSObjects.WSObject {
            @JsonRequired
            public String id;
            public String title;
            public String description;
            public String icon;
            public String pinnedId;
            public String lastSeen;
            public String lastDelivered;
            public String url;
            public Integer deliveryOption;
            public Boolean isActive;
            public Boolean addToBlacklist;
            public Boolean isPrivate;
            public Map<String, String> recipientsAdd;
            public String[] recipientsRemove;
            public String[] recipientsBlacklisted;
            public String[] recipientsWhitelisted;
            /**
             * rolesUpdate and rolesAdd map a role key to Integer permission codes, the same form
             * as Role.permissions; rolesRemove lists keys only.
             */
            public Map<String, Integer[]> rolesUpdate;
            public Map<String, Integer[]> rolesAdd;
            public String[] rolesRemove;
            public Map<String, String> recipientsChangeRole;
            public Double snoozeTtl;

            public ChannelUpdate(String id) {
                this.id = id;
            }

            /**
             * Carries only a url string.
             */
            public class Result implements WSObjects.WSObject {
                public String url;

                public Result() {
                }
            }

            /**
             * Unlike most Error tables here, these codes are static and not final, so they are
             * read without an instance; for example, ChannelUpdate.Error.channelNotFound is
             * 300103.
             */
            public static class Error {
                public static int PinnedMessageAlreadyRemoved = 300138,
                        PinnedMessageCanNot = 300058,
                        addToBlackListCanNot = 300053,
                        canNotFoundPinnedMessage = 300137,
                        chanelRecipientAddNotFound = 300030,

                conversationNotFound = 300109,
                        channelNotFound = 300103,
                        messageFromDifferentSysError = 300036,
                        createdAtFromDifferentSysError = 300037,
                        errorGetMessageID = 300107,
                        haveNotPermAddRec = 300198,
                        haveNotPermRemoveRec = 300022,
                        chanelRecipientRemoveNotFound = 300029,
                        manageRolePermError = 300141,
                        paramsIsEmpty = 300108,
                        permissionUpdateChannelError = 300059,
                        recipientForAddToBlackNot = 300047,
                        recipientForRemoveFromBlackNot = 300048,
                        recipientNotFound = 300106,
                        removeRoleNotFound = 300143,
                        roleAddNotFound = 300142,
                        updateRoleNotFound = 300144,
                        recipientsChangeRoleNotFound = 300145,
                        sessionNotFound = 300102,
                        snoozeTtlError = 300100,
                        thisChannelShouldBeJustPrivate = 300105,
                        youCannotChangeToPrivateType = 300104;
            }

        }

        /**
         * Action on a channel by id; action is a free String with no constant table in this class.
         */
        public static class ChannelAction implements WSObjects.WSObject {
            @JsonRequired
            public String id;
            @JsonRequired
            public String action;

            public ChannelAction(String id, String action) {
                this.id = id;
                this.action = action;
            }

            public class Result implements WSObjects.WSObject {
            }

            public static class Error {
                public int metadataSessionNotFound = 130005,
                        channelNotFound = 130003;
            }
        }

        /**
         * Join and leave requests carry only the channel id, and their Result classes are empty.
         */
        public static class JoinChannel implements WSObjects.WSObject {
            @JsonRequired
            public String id;

            public JoinChannel(String id) {
                this.id = id;
            }

            public class Result implements WSObjects.WSObject {
            }

            public static class Error {
                public int session_idNotFound = 300090;
                public int account_idNotFound = 300091;
                public int channelNotFound = 300092;
                public int thisChannelIsPrivate = 300093;
                public int recipientAlreadyInChannel = 300116;
                public int youAreInBlackList = 300175;
            }
        }

        public static class LeaveChannel implements WSObjects.WSObject {
            @JsonRequired
            public String id;

            public LeaveChannel(String id) {
                this.id = id;
            }

            public class Result implements WSObjects.WSObject {
            }

            public static class Error {
                public int session_idNotFound = 300084;
                public int account_idNotFound = 300085;
                public int channelNotFound = 300086;
                public int recipientNotExist = 300117;
            }
        }

        /**
         * Batch lookup. The single-String constructor wraps one id into a one-element array, so
         * both constructors produce the same channelIds shape.
         */
        public static class GetChannel implements WSObjects.WSObject {
            @JsonRequired
            public String[] channelIds;

            public GetChannel(String[] channelIds) {
                this.channelIds = channelIds;
            }

            public GetChannel(String channelId) {
                this.channelIds = new String[]{channelId};
            }

            public class Result implements WSObjects.WSObject {
                @JsonRequired
                public PublicChannel[] channels;
            }

            public static class Error {
                public int recipientNotFound = 130014;
            }
        }

        /**
         * Has no request fields; its Result lists PublicChannel records.
         */
        public static class GetAllChannels implements WSObjects.WSObject {
            public class Result implements WSObjects.WSObject {
                @JsonRequired
                public PublicChannel[] channels;
            }

            public static class Error {
                public int accountIDNotFound = 300043;
            }
        }

        public static class GetRecipientsOfChannel implements WSObjects.WSObject {
            @JsonRequired
            public String id;
            @JsonRequired
            public Integer offset;

            public GetRecipientsOfChannel(String id, Integer offset) {
                this.id = id;
                this.offset = offset;
            }

            public class Result implements WSObjects.WSObject {
                @JsonRequired
                public Integer countAll;
                @JsonRequired
                public Map<String, Recipients> recipients;
            }

            public static class Error {
                public int account_idNotFound = 300097;
                public int channelNotFound = 300098;
                public int youAreNotInChannel = 300099;
            }
        }

        /**
         * Results are plain String arrays for accounts and channels, not full PublicChannel
         * records.
         */
        public static class GlobalSearch implements WSObjects.WSObject {
            @JsonRequired
            public String text;

            public GlobalSearch(String text) {
                this.text = text;
            }

            public class Result implements WSObjects.WSObject {
                @JsonRequired
                public String[] accounts;
                @JsonRequired
                public String[] channels;
            }

        }

        /**
         * Result reports isExist as a Boolean for the given url.
         */
        public static class CheckUrl implements WSObjects.WSObject {
            @JsonRequired
            public String url;

            public CheckUrl(String url) {
                this.url = url;
            }

            public class Result implements WSObjects.WSObject {
                @JsonRequired
                public Boolean isExist;
            }
        }

        /**
         * deliveryOption is a String here, unlike the Integer field in ChannelUpdate and the int
         * codes in DeliveryOption.
         */
        public static class UpdateParticipantDelivery implements WSObjects.WSObject {
            @JsonRequired
            public String accountId;
            @JsonRequired
            public String deliveryOption;
            public Double snoozeTtl;

            public UpdateParticipantDelivery(String accountId, String deliveryOption, Double snoozeTtl) {
                this.accountId = accountId;
                this.deliveryOption = deliveryOption;
                this.snoozeTtl = snoozeTtl;
            }

            public class Result implements WSObjects.WSObject {
            }
        }

        public static class UpdatePermission implements WSObjects.WSObject {
            public String phoneNumber;
            public String countryCode;
            @JsonRequired
            public String accountId;
            @JsonRequired
            public Integer[] permissions;

            public UpdatePermission(String phoneNumber, String countryCode, String accountId, Integer[] permissions) {
                this.phoneNumber = phoneNumber;
                this.countryCode = countryCode;
                this.accountId = accountId;
                this.permissions = permissions;
            }

            public class Result implements WSObjects.WSObject {
            }
        }

        public static class SetPrivacy implements WSObjects.WSObject {
            public String allowed;
            public String[] ignores;
            public String ignoresAction;
            @JsonRequired
            public String privacyType;

            public SetPrivacy(String allowed, String[] ignores, String ignoresAction, String privacyType) {
                this.allowed = allowed;
                this.ignores = ignores;
                this.ignoresAction = ignoresAction;
                this.privacyType = privacyType;
            }

            public class Result implements WSObjects.WSObject {

            }


        }

        public static class GetPrivacy implements WSObjects.WSObject {

            /**
             * Holds an allowed value and an ignore list for each of call, payment, addToGroup and
             * sms, the same four keys as PrivacyType. It also holds ownerId and the creation and
             * update timestamps.
             */
            public class Result implements WSObjects.WSObject {
                @JsonRequired
                public String ownerId;
                public String callAllowed,
                        paymentAllowed,
                        addToGroupAllowed,
                        smsAllowed;
                public String[] callIgnores,
                        paymentIgnores,
                        addToGroupIgnores,
                        smsIgnores;

                public Double createdAt, updatedAt;

            }

        }
    }

    public static class PrivacyType {
        public final static String CALL = "call",
                PAYMENT = "payment",
                ADD_TO_GROUP = "addToGroup",
                SMS = "sms";
    }

    public static class PrivacyAllowType {
        public final static String ALL = "all",
                CONTACTS = "contacts",
                NOBODY = "nobody";
    }

    public static class PrivacyAction {
        public final static String ADD = "add",
                REMOVE = "remove";
    }


    //=======================================================

    public static class Notifications implements WSObjects.WSObject {
        public static class ChannelAction implements WSObjects.WSObject {
            @JsonRequired
            public String id;
            @JsonRequired
            public String actionType;
            @JsonRequired
            public String accountId;

            public ChannelAction() {
            }
        }

    }
    //=======================================================

}
