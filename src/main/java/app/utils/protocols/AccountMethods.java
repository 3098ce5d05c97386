/*
 * Declares the data shapes of the account protocol: string code sets for presence state, phone
 * type, invite language and account status; a nested settings tree with app, network, user and
 * WebRTC parts; profile and presence records; and one class per call under Request, each with a
 * Result class for the reply. Request classes carry their arguments in public fields set by their
 * constructors, and when Gson reads or writes these types the field names are the JSON keys. A
 * field tagged JsonRequired makes AnnotatedDeserializer reject the object if that field is still
 * null after parsing; untagged fields may be absent and simply stay null.
 */
package app.utils.protocols;

public class AccountMethods {

    /**
     * These are bare strings, and the state fields of Presence and SetPresence are typed String,
     * so the compiler does not limit those fields to this set.
     */
    public static class OnlineState {
        public final static String ONLINE    = "ON";
        public final static String IDLE      = "IDL";
        public final static String DND       = "DND";
        public final static String INVISIBLE = "INV";
        public final static String OFFLINE   = "OFF";
    }

    public static class PhoneType {
        public final static String NGN  = "NGN";
        public final static String MAIN = "MAIN";
    }

    public static class InviteLanguage {
        public final static String ENG = "ENG";
        public final static String RUS = "RUS";
    }

    /**
     * One entry of WebRTCSettings.iceServers; url is an array, so a single entry can list several
     * addresses, and it is the only field that must be present.
     */
    public static class IceServer implements WSObjects.WSObject {
        public Integer       tlsCERTPolicy;
        @JsonRequired
        public String[]      url;
        public String        username;
        public String        credentials;
    }

    public static class AccountStatus {
        public final static String TEMP     = "TEMP";
        public final static String ACTIVE   = "ACTIVE";
        public final static String DELETED  = "DELETED";
        public final static String INACTIVE = "INACTIVE";
    }


    /**
     * Every field is boxed, so a value the server leaves out stays null and can be told apart from
     * false or 0; with primitives a missing key would read as 0 or false. The policy fields are
     * raw integer codes with no mapping declared here.
     */
    public static class WebRTCSettings implements WSObjects.WSObject{
        public Boolean    activeResetSrtpParams;
        public Integer    bundlePolicy;
        public Integer    candidateNetworkPolicy;
        public Integer    continualGatheringPolicy;
        public Boolean    disableIPV6;
        public Boolean    disableIPV6OnWiFi;
        public Boolean    disableLinkLocalNetworks;
        public Integer    iceBackupCandidatePairPingInterval;
        public Integer    iceCandidatePoolSize;
        public Integer    iceConnectionReceivingTimeout;
        public IceServer  iceServers[];
        public Integer    iceTransportPolicy;
        public Integer    id;
        public Integer    maxIPv6Networks;
        public Integer    rtcpAudioReportIntervalMs;
        public Integer    rtcpMuxPolicy;
        public Integer    rtcpVideoReportIntervalMs;
        public Integer    sdpSemantics;
        public Boolean    shouldPresumeWritableWhenFullyRelayed;
        public Boolean    shouldPruneTurnPorts;
        public Boolean    shouldSurfaceIceCandidatesOnIceTransportTypeChanged;
        public Integer    tcpCandidatePolicy;
    }

    /**
     * autoDelete and networkStats are required and voicemail is optional. The null check covers
     * only this object's own fields, so required fields inside the nested objects are enforced
     * only when those nested types are themselves read through AnnotatedDeserializer.
     */
    public static class AppSettings implements WSObjects.WSObject {
        @JsonRequired public AppAutoDelete       autoDelete;
        @JsonRequired public NetworkStats        networkStats;
        public VoiceMail         voicemail;

    }

    public static class CallStats implements WSObjects.WSObject {
        @JsonRequired public Double              debugFrequencyS;
        @JsonRequired public Double              frequencyS;
    }

    public static class NetworkStats implements WSObjects.WSObject {
        @JsonRequired public CallStats           callStats;
    }

    public static class UserSettings implements WSObjects.WSObject {
        @JsonRequired public UserAutoDelete      autoDelete;
    }

    public static class Length implements WSObjects.WSObject {
        @JsonRequired public Double              max;
        @JsonRequired public Double              min;
    }

    public static class Greeting implements WSObjects.WSObject {
        @JsonRequired public Length              length;
    }

    public static class VoiceMail implements WSObjects.WSObject {
        @JsonRequired public Greeting            greeting;
    }

    /**
     * The two reconnect arrays are required, but the check rejects only a missing or null array,
     * so an empty array such as [] passes and callers must handle length 0.
     */
    public static class Network implements WSObjects.WSObject {
        public String             apiURL;
        public String             appWebsiteURL;
        @JsonRequired
        public String             baseURL;
        @JsonRequired
        public String             bugReportEmail;
        public String             contentServerURL;
        @JsonRequired
        public Float              generalReconnect[];
        public String             httpRequestURL;
        @JsonRequired
        public Float              inCallReconnect[];
        public String             loggingURL;
        @JsonRequired
        public String             privacyPolicyURL;
        public String             socketURL;
        @JsonRequired
        public String             supportAccountID;
    }

    public static class UserProfile implements WSObjects.WSObject {
        public String        username;
        public String        firstName;
        public String        lastName;
        public String        avatar;
    }

    public static class Presence implements WSObjects.WSObject {
        public String       state;
        public String       status;
        public String       emoji;
        public String       activity;
        public Double       lastChange;
    }

    public static class EmailInfo implements WSObjects.WSObject {
        @JsonRequired
        public String       email;
        @JsonRequired
        public String       type;
    }

    public static class PhoneInfo implements WSObjects.WSObject {
        @JsonRequired
        public String       number;
        @JsonRequired
        public String       type;
    }

    public static class AuthInfo implements WSObjects.WSObject {
        @JsonRequired
        public Boolean hasPassword;
        @JsonRequired
        public Integer status;
    }

    /**
     * Only accountID is required; every other part, including the phones and emails arrays, may be
     * null, for example when a reply carries just an account ID.
     */
    public static class Profile implements WSObjects.WSObject {
        @JsonRequired
        public String               accountID;
        public String               status;
        public String               username;
        public String               firstName;
        public String               lastName;
        public PhoneInfo            phones[];
        public EmailInfo            emails[];
        public Double               ttl;
        public AuthInfo             auth;
        public Presence             presence;
        public String               avatar;

    }

    /**
     * The user's own auto-delete choice, as a day count plus an on/off flag; AppAutoDelete holds
     * the app-wide periods list and default beside it.
     */
    public static class UserAutoDelete implements WSObjects.WSObject {
        @JsonRequired public Integer                days;
        @JsonRequired public Boolean                enabled;
    }


    public static class AppAutoDelete implements WSObjects.WSObject {
        @JsonRequired public Integer                defaultPeriod;
        @JsonRequired public Boolean                enabled;
        @JsonRequired public Integer                periods[];
    }


    /**
     * Built by the caller to send a code together with the codeID that identifies it; both values
     * are stored as given.
     */
    public static class Code implements WSObjects.WSObject {
        @JsonRequired public String                 code;
        @JsonRequired public String                 codeID;

        public Code(String code, String codeID){
            this.code = code;
            this.codeID = codeID;
        }
    }

    /**
     * Payload shapes that arrive as notifications; Settings is reused as the reply of
     * Request.GetSettings, so both share one layout.
     */
    public static class Notifications implements WSObjects.WSObject {

        public static class Settings implements WSObjects.WSObject {
            public AppSettings         app;
            public Integer             id;
            public Network             network;
            public UserSettings        user;
            public WebRTCSettings      voip;
        }

        public static class AutDeleteNotify implements WSObjects.WSObject {
            @JsonRequired public UserAutoDelete      autoDelete;
        }

        public static class UserPresence implements WSObjects.WSObject {
            public String              accountID;
            @JsonRequired
            public Presence            presence;
        }

        public static class SetPassword implements WSObjects.WSObject {
            @JsonRequired public Boolean                hasPassword;
            @JsonRequired public Integer                status;
        }

        /**
         * Adds no fields, so it has exactly the Profile layout; because AnnotatedDeserializer
         * walks superclasses, the inherited accountID is still required here.
         */
        public static class SetProfile extends Profile {}

    }

    /**
     * Request bodies, each paired with the shape of its reply; JsonRequired is checked only when
     * reading, so nothing in these constructors rejects a null argument.
     */
    public static class Request {

        public static class GetSettings implements WSObjects.WSObject {
            /**
             * GetSettings declares no fields, so the request body has no arguments, and its reply
             * has the same shape as a Settings notification.
             */
            public class Result extends Notifications.Settings{}
        }

        public static class SetAutoDelete implements WSObjects.WSObject {
            @JsonRequired public Integer                days;
            @JsonRequired public Boolean                enabled;

            /**
             * Both fields are tagged required, but that tag is tested only on deserialization; a
             * null passed here is stored and sent as it stands.
             */
            public SetAutoDelete(Integer days, Boolean enabled){
                this.days = days;
                this.enabled = enabled;
            }

            public class Result implements WSObjects.WSObject {
                public Integer                          days;
            }
        }

        public static class GetProfile implements WSObjects.WSObject {
            /**
             * The array reference is stored as passed, so changing the caller's array afterwards
             * changes this request too.
             */
            public String      accountIDs[];

            public GetProfile(String[] ids){
                this.accountIDs = ids;
            }

            /**
             * Neither field is required, so a reply may carry a single profile, a profiles array,
             * both or neither, and readers must check each for null.
             */
            public class Result implements WSObjects.WSObject {
                public Profile                      profile;
                public Profile                      profiles[];
            }
        }

        public static class DeleteAccount implements WSObjects.WSObject {
            public String      referenceID;

            public static class Result implements WSObjects.WSObject {
                public Long                         scheduledAt;
                public String                       message;
            }

            /**
             * Numeric error codes that belong to the delete call; they are grouped by request and
             * are not a shared table.
             */
            public static class Error {
                public static int couldNotValidateCode       = 100705;
                public static int otcMethodNotAvailable      = 100702;
                public static int accountNotFound            = 100701;
                public static int passwordMethodNotAvailable = 100703;
                public static int wrongPassword              = 100704;
            }

            public DeleteAccount(String referenceID){
                this.referenceID = referenceID;
            }
        }


        public static class SetProfile implements WSObjects.WSObject {
            public String               username;
            /**
             * These keys are lower-case firstname and lastname, unlike firstName and lastName in
             * Profile and UserProfile; since the field name is the JSON key, renaming a field
             * changes what is sent.
             */
            public String               firstname;
            public String               lastname;
            public String               avatar;

            public class Result implements WSObjects.WSObject {
                @JsonRequired
                public UserProfile           profile;
            }

            public SetProfile(String username, String firstname, String lastname, String avatar){
                this.username = username;
                this.firstname = firstname;
                this.lastname = lastname;
                this.avatar = avatar;
            }
        }

        public static class SetPassword implements WSObjects.WSObject {
            @JsonRequired
            public String                password;

            /**
             * The reply has no fields, so a successful reply only confirms that the call
             * completed.
             */
            public class Result implements WSObjects.WSObject {}

            public SetPassword(String password){
                this.password = password;
            }
        }

        public static class SetPresence implements WSObjects.WSObject {
            public String               state;
            public String               status;
            public String               emoji;
            public String               activity;

            public class Result implements WSObjects.WSObject {}

            public SetPresence(String state, String status, String emoji, String activity){
                this.state = state;
                this.status = status;
                this.emoji = emoji;
                this.activity = activity;
            }
        }

        public static class SetEmail implements WSObjects.WSObject {
            @JsonRequired
            public String               email;

            /**
             * type is an Integer here, while EmailInfo.type in a returned profile is a String.
             */
            public Integer              type;

            public class Result implements WSObjects.WSObject {
                @JsonRequired
                public String                email;
            }

            public SetEmail(String email, Integer type){
                this.email = email;
                this.type = type;
            }
        }

        public static class CheckUsername implements WSObjects.WSObject {
            @JsonRequired public String   username;

            public class Result implements WSObjects.WSObject {
                @JsonRequired
                public Boolean                exists;
            }

            public CheckUsername(String username) {
                this.username = username;
            }
        }

        public static class GetNumberInfo implements WSObjects.WSObject {
            public String number;
            public String email;

            public class Result implements WSObjects.WSObject {
                @JsonRequired
                public Profile                 profile;
            }

            /**
             * The constructor takes email first and number second, the reverse of the field order;
             * either may be null, since neither is required.
             */
            public GetNumberInfo(String email, String number){
                this.email = email;
                this.number = number;
            }
        }

        public static class BlockContact implements WSObjects.WSObject {
            /**
             * One annotation on a declaration with two variables applies to both, so accountID and
             * contactAccountID are each required.
             */
            @JsonRequired public String accountID, contactAccountID;

            public class Result implements WSObjects.WSObject {}

            public BlockContact(String accountID, String contactAccountID){
                this.accountID = accountID;
                this.contactAccountID = contactAccountID;
            }
        }

        public static class UnblockContact implements WSObjects.WSObject {
            @JsonRequired public String accountID, contactAccountID;

            public class Result implements WSObjects.WSObject {}

            public UnblockContact(String accountID, String contactAccountID){
                this.accountID = accountID;
                this.contactAccountID = contactAccountID;
            }
        }

        /**
         * language is the only required field; phone and email are both optional, so either may be
         * passed as null.
         */
        public static class InviteContact implements WSObjects.WSObject {
            public String phone;
            public String email;
            @JsonRequired
            public String language;

            public class Result implements WSObjects.WSObject {
                public String message;
            }

            public InviteContact(String phone, String email, String language){
                this.phone = phone;
                this.email = email;
                this.language = language;
            }
        }

        /**
         * The request declares no fields; both reply fields are required, so a reply without
         * systemID or success is rejected when read through AnnotatedDeserializer.
         */
        public static class GetLocalSystemID implements WSObjects.WSObject {
            public class Result implements WSObjects.WSObject {
                @JsonRequired
                public Integer systemID;

                @JsonRequired
                public Boolean success;
            }
        }

    }
}
