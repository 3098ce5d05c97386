/*
 * Declares the payload shapes for code-based phone and email changes, code sending and checking,
 * sign-in and Tenor GIF search results, along with string code sets for GIF content level,
 * username type and email/phone action. Request classes implement either WSObjects.WSObject or the
 * empty ApiObject interface and carry their arguments in public fields set by their constructors.
 * Numeric error codes sit next to the request they belong to, and JsonRequired marks fields that
 * AnnotatedDeserializer insists on when a reply is read.
 */
package app.utils.protocols;

import java.util.ArrayList;
import java.util.List;

public class ApiMethods {

    public static class GifContentType {
        public static final String OFF     = "off";
        public static final String LOW     = "low";
        public static final String MEDIUM  = "medium";
        public static final String HIGH    = "high";

        /**
         * Builds a new list on every call in the order off, low, medium, high, so a caller may
         * change its copy without affecting other callers; index 0 is always "off".
         */
        public static List<String> getAll(){
            List<String> list = new ArrayList<>();
            list.add(OFF);
            list.add(LOW);
            list.add(MEDIUM);
            list.add(HIGH);
            return list;
        }
    }

    public static class TenorResult implements WSObjects.WSObject {
        public TenorObject[] results;
        public String next;
        public String weburl;
    }

    public static class TenorObject implements WSObjects.WSObject {
        public String id;
        public TenorMedia[] media;
        public String[] tags;
        public String url;
    }

    /**
     * Both renditions are optional, so either tinygif or tinymp4 may be null for a given media
     * entry.
     */
    public static class TenorMedia implements WSObjects.WSObject {
        public TinyGif tinygif;
        public TinyMP4 tinymp4;
    }

    public static class TinyGif implements WSObjects.WSObject {
        public Integer[] dims;
        public String preview;
        public Integer size;
        public String url;
    }

    /**
     * Same fields as TinyGif but a separate type, so the two renditions cannot be passed in place
     * of each other.
     */
    public static class TinyMP4 implements WSObjects.WSObject {
        public Integer[] dims;
        public String preview;
        public Integer size;
        public String url;
    }

    public static class UsernameType {
        public final static String USERNAME      = "USERNAME";
        public final static String EMAIL         = "EMAIL";
        public final static String PHONE         = "PHONE";
    }

    public static class EmailPhoneAction {
        public final static String VALIDATE      = "validate";
        public final static String CODE          = "code";
    }

    /**
     * Has no methods, so implementing it adds no behavior; it only tags a type.
     */
    public interface ApiObject {}

    public static class Request {

        /**
         * phoneNumber and action are required; codeId and code are optional, and because the
         * constructor takes all four, callers pass null for the ones a step does not use. code is
         * an Integer here but a String in ValidCode.
         */
        public static class ChangePhone implements WSObjects.WSObject {

            @JsonRequired
            public String               phoneNumber;
            @JsonRequired
            public String               action;
            public String               codeId;
            public Integer              code;

            /**
             * waitTime is a Long here, a String in SendSMS.Result and a Double in SendCode.Result,
             * so each reply has to be read with its own type.
             */
            public class Result implements WSObjects.WSObject {
                public String codeId;
                public Long waitTime;
            }

            /**
             * These numbers are not unique across requests: codeNotFound 300024 equals SendCode's
             * app_versionNotFound, and codeIdNotFound 300023 equals its platformNotFound, so a
             * code means something only together with the request that produced it.
             */
            public static class Error {
                public static int sessionNotFound           = 300101;
                public static int codeNotFound              = 300024;
                public static int notSaveTodb               = 300106;
                public static int errorPhoneNumberExists    = 300108;
                public static int phoneNumberError          = 300125;
                public static int codeIdNotFound            = 300023;
            }

            public ChangePhone(String phoneNumber, String action, String codeId, Integer code) {
                this.phoneNumber = phoneNumber;
                this.action = action;
                this.codeId = codeId;
                this.code = code;
            }
        }

        public static class ChangeEmail implements WSObjects.WSObject {

            @JsonRequired public String                 email;
            @JsonRequired public String                 action;
            public String codeId;
            public Integer code;

            public class Result implements WSObjects.WSObject {
                public String codeId;
            }

            /**
             * codeNotFound 300021 here is the same number as SendCode's decodingError, so the
             * request type must be known before an error code can be read.
             */
            public static class Error {
                public static int internal_error            = 100;
                public static int sessionNotFound           = 300032;
                public static int codeNotFound              = 300021;
                public static int notSaveTodb               = 300033;
                public static int errorEmailExists          = 300034;
                public static int invalidCode               = 300044;
                public static int codeIdNotFound            = 300038;
            }

            public ChangeEmail(String email, String action, String codeId, Integer code){
                this.email = email;
                this.action = action;
                this.codeId = codeId;
                this.code = code;
            }
        }

        /**
         * codeId and code are required strings; phoneNumber and email are optional, so either may
         * be null.
         */
        public static class ValidCode implements ApiObject {
            public String phoneNumber;
            public String email;
            @JsonRequired public String codeId;
            @JsonRequired public String code;

            public ValidCode(String phoneNumber, String email, String codeId, String code){
                this.phoneNumber = phoneNumber;
                this.email = email;
                this.codeId = codeId;
                this.code = code;
            }
        }

        public static class SendSMS implements ApiObject {
            public String phoneNumber;

            public class Result implements ApiObject {
                @JsonRequired public String codeId;
                @JsonRequired public String waitTime;
            }

            public SendSMS(String phoneNumber){
                this.phoneNumber = phoneNumber;
            }
        }

        public static class SignIn implements ApiObject {
            @JsonRequired public String usernameType;
            @JsonRequired public String username;
            @JsonRequired public String password;

            /**
             * accountID and token are required in a sign-in reply; refreshToken is optional and
             * stays null when the server omits it.
             */
            public class Result implements ApiObject {
                @JsonRequired public String       accountID;
                @JsonRequired public String       token;
                public String refreshToken;
            }

            public SignIn(String usernameType, String username, String password){
                this.usernameType = usernameType;
                this.username = username;
                this.password = password;
            }
        }

        /**
         * Neither field is required, so a caller may send a phone number, an email or both.
         */
        public static class SendCode implements ApiObject {
            public String               phoneNumber;
            public String               email;

            public static class Error {
                public static int operatorError             = 300020;
                public static int decodingError             = 300021;
                public static int ipNotFound                = 300022;
                public static int platformNotFound          = 300023;
                public static int app_versionNotFound       = 300024;
                public static int device_nameNotFound       = 300025;
                public static int device_idNotFound         = 300026;
                public static int phoneNumberError          = 300124;
                public static int notSaveTodb               = 300027;
                public static int errorGenerateResult       = 300028;
                public static int sendingCode               = 300058;
            }

            /**
             * Declared static, unlike most Result classes here, so it can be created without an
             * instance of SendCode; only codeId is required.
             */
            public static class Result implements ApiObject {
                public Double       waitTime;
                @JsonRequired public String       codeId;
                public String deviceName;
                public String platform;
            }

            public SendCode(String phoneNumber, String email){
                this.phoneNumber = phoneNumber;
                this.email = email;
            }
        }

        public static class ResendCode implements ApiObject {
            @JsonRequired public String               phoneNumber;
            @JsonRequired public String               codeId;
            @JsonRequired public Boolean              sms;

            /**
             * Adds no fields, so a resend reply has the SendCode.Result layout, and its inherited
             * codeId is still checked because AnnotatedDeserializer walks superclasses.
             */
            public class Result extends SendCode.Result{}

            /**
             * Error codes for the resend call; they differ from SendCode's codes, although the
             * reply shape is shared.
             */
            public static class Error {
                public static int sendingCode        = 300040;
                public static int invalidNumOrCode   = 300039;
                public static int apiKeyNotFound     = 300041;
                public static int phoneNumberError   = 300042;
            }

            public ResendCode(String phoneNumber, String codeId, Boolean sms){
                this.phoneNumber = phoneNumber;
                this.codeId = codeId;
                this.sms = sms;
            }
        }

    }

}
