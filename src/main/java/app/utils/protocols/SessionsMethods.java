/*
 * Declares the session and sign-in message shapes as objects with public fields, and every one of
 * them implements WSObjects.WSObject. Each class under Request is a request payload, and its
 * nested Result describes the matching reply. Shared records such as Session, SentToInfo,
 * PublicUpdate and GeoLocation appear inside several replies. The classes that hold only constants
 * supply the string or int codes for fields such as platform and tokenType. The field names link
 * the sign-in shapes: AuthSendCode.Result carries the codeId that AuthValidCode sends, and
 * AuthValidCode and AuthWithPassword both return a referenceID, the same field that SetTrusted
 * carries.
 */
package app.utils.protocols;

public class SessionsMethods {


    /**
     * One entry in GetSession.Result.sessions. isCurrent and isSuspended are boxed Booleans, so an
     * unset value reads as null, not false.
     */
    public static class Session implements WSObjects.WSObject {

        @JsonRequired
        public String sessionID;

        @JsonRequired
        public String platform;

        @JsonRequired
        public String appVersion;

        @JsonRequired
        public Boolean isCurrent;

        public Double createdAt;
        public Double lastActive;

        @JsonRequired
        public String ip;

        @JsonRequired
        public String deviceName;

        @JsonRequired
        public Boolean isSuspended;
    }

    /**
     * Sent back inside AuthSendCode.Result as info. None of its fields is marked, so any of them
     * can be null.
     */
    public static class SentToInfo implements WSObjects.WSObject {

        public String deliveredBy;
        public String platform;
        public String deviceName;
        public String maskedHint;
    }

    /**
     * A batch of changes tagged with a sequence number. GetDifference.Result returns an array of
     * these, and SystemMethods.Notifications.SystemUpdates reuses this shape unchanged. Only seq
     * is marked, so each entity array can be null.
     */
    public static class PublicUpdate implements WSObjects.WSObject {

        @JsonRequired
        public Integer seq;

        public ContactMethods.ContactParams[] contact;
        public CallMethods.PublicCall[] call;
        public MessageMethods.PublicMessage[] message;
        public ChannelMethods.PublicChannel[] channel;
        public AccountMethods.Profile[] profile;

        public String[] other;
    }

    public static class GeoLocation implements WSObjects.WSObject {

        @JsonRequired
        public Double longitude;

        @JsonRequired
        public Double latitude;

        /**
         * Longitude comes first here. SetLocation takes latitude first and swaps the two when it
         * calls this constructor, so passing (lat, lon) straight in would invert the point.
         */
        public GeoLocation(Double longitude, Double latitude){

            this.longitude = longitude;
            this.latitude = latitude;

        }
    }

    /**
     * Int codes suited to AddPushToken.tokenType, which is an Integer.
     */
    public static class TokenType {

        public static final int IOS = 1;
        public static final int IOS_VOIP = 2;
        public static final int ANDROID_FCM = 3;
        public static final int WEB = 4;

    }

    /**
     * The field names are lower case but the values are upper case; for example, IDType.email
     * holds "EMAIL".
     */
    public static class IDType {

        public static final String phone = "PHONE";
        public static final String email = "EMAIL";
        public static final String username = "USERNAME";

    }

    /**
     * Each value is spelled exactly like its field name, including the camel-case notSend.
     */
    public static class DeliveryType {

        public static final String sms = "sms";
        public static final String call = "call";
        public static final String message = "message";
        public static final String email = "email";
        public static final String notSend = "notSend";

    }

    /**
     * The values mix cases; for example, MAC_OS holds "macOS". String equality is case-sensitive,
     * so compare against these exact strings.
     */
    public static class Platform {

        public static final String IOS = "ios";
        public static final String WINDOWS = "windows";
        public static final String MAC_OS = "macOS";
        public static final String WEB = "web";
        public static final String ANDROID = "android";
        public static final String BOT = "bot";
        public static final String UNKNOWN = "unknown";

    }

    /**
     * Unlike its siblings, this is a non-static inner class. Its members are compile-time int
     * constants, so code can still read them through the class name without an instance.
     */
    public class Client {

        public static final int TAMOS = 0;
        public static final int MATRIX_CONNECT = 1;
        public static final int CARD_TEL = 2;
        public static final int TCELL = 3;

    }

    public static class Request {

        public static class AuthSendCode implements WSObjects.WSObject {

            public String identifier;
            public String type;

            public AuthSendCode(String identifier, String type) {

                this.identifier = identifier;
                this.type = type;

            }

            /**
             * Only codeId is marked, and it is the value that AuthValidCode later sends. info and
             * waitTime can be null.
             */
            public class Result implements WSObjects.WSObject {

                public SentToInfo info;
                public Double waitTime;

                @JsonRequired
                public String codeId;

            }
        }

        public static class AuthValidCode implements WSObjects.WSObject {

            @JsonRequired
            public String codeId;

            @JsonRequired
            public String code;

            public AuthValidCode(String codeId, String code) {

                this.codeId = codeId;
                this.code = code;

            }

            public class Result implements WSObjects.WSObject {

                @JsonRequired
                public String referenceID;

            }
        }


        public static class AuthWithPassword implements WSObjects.WSObject {

            @JsonRequired
            public String password;

            public AuthWithPassword(String password) {

                this.password = password;

            }

            public class Result implements WSObjects.WSObject {

                @JsonRequired
                public String referenceID;

            }
        }

        public static class SetTrusted implements WSObjects.WSObject {

            @JsonRequired
            public String referenceID;

            public SetTrusted(String referenceID) {

                this.referenceID = referenceID;

            }

            /**
             * The reply has no fields. The same holds for the Result classes of SetLocation,
             * AddPushToken, RemoveSession and LogOut.
             */
            public class Result implements WSObjects.WSObject {

            }
        }

        public static class GetDifference implements WSObjects.WSObject {

            @JsonRequired
            public Integer fromSeq;

            /**
             * toSeq is unmarked and may be passed as null, while fromSeq is marked required.
             */
            public Integer toSeq;

            public GetDifference(Integer fromSeq, Integer toSeq) {

                this.fromSeq = fromSeq;
                this.toSeq = toSeq;

            }

            public class Result implements WSObjects.WSObject {

                @JsonRequired
                public PublicUpdate[] updates;

            }
        }

        public static class SetLocation implements WSObjects.WSObject {

            @JsonRequired
            public GeoLocation geo;

            /**
             * Takes latitude first, then longitude, and reorders them for GeoLocation. longitude
             * is a primitive double that is auto-boxed, so only latitude can be null. For example,
             * SetLocation(38.5, 68.7) gives geo.latitude 38.5 and geo.longitude 68.7.
             */
            public SetLocation(Double latitude, double longitude) {

                this.geo = new GeoLocation(longitude, latitude);

            }

            public class Result implements WSObjects.WSObject {

            }
        }

        public static class SetLang implements WSObjects.WSObject {

            @JsonRequired
            public String lang;

            public SetLang(String lang) {

                this.lang = lang;

            }

            public class Result implements WSObjects.WSObject {

                /**
                 * Unmarked, so a reply can leave it null.
                 */
                public String lang;

            }
        }

        public static class AddPushToken implements WSObjects.WSObject {

            /**
             * All three fields are marked required. tokenType takes a TokenType code, for example
             * TokenType.WEB, which is 4.
             */
            @JsonRequired
            public Boolean devToken;

            @JsonRequired
            public Integer tokenType;

            @JsonRequired
            public String token;

            public AddPushToken(Boolean devToken, Integer tokenType, String token) {

                this.devToken = devToken;
                this.tokenType = tokenType;
                this.token = token;

            }

            public class Result implements WSObjects.WSObject {

            }
        }

        public static class RemoveSession implements WSObjects.WSObject {

            @JsonRequired
            public String sessionID;

            public RemoveSession(String sessionID) {

                this.sessionID = sessionID;

            }

            public class Result implements WSObjects.WSObject {

            }
        }

        /**
         * Has no fields, so the request payload is empty. GetSession is the same.
         */
        public static class LogOut implements WSObjects.WSObject {

            public class Result implements WSObjects.WSObject {

            }
        }

        public static class GetSession implements WSObjects.WSObject {

            public class Result implements WSObjects.WSObject {

                @JsonRequired
                public Session[] sessions;

            }
        }
    }

    public static class Notifications implements WSObjects.WSObject {


    }
}
