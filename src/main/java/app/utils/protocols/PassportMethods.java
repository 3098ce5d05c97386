/*
 * Defines the payload types for a document-verification flow, in which an application for a
 * country collects document images, machine-read passport or ID data and confirmations. Request
 * holds one nested class per call, and each pairs constructor-filled request fields with an Error
 * set of numeric codes and a Result reply shape. Notifications holds two shapes built on
 * Application. Country nests DocumentSet, which nests DocumentType and DocumentInfo, so one reply
 * can carry a country's full document catalogue. Document carries an MRZ with Passport or IDCard
 * fields, while ConfirmDocument sends values back through Fields and ConfirmPassport. Status,
 * type, name and sex values are plain String constants in holder classes.
 */
package app.utils.protocols;

import java.util.Map;

public class PassportMethods {

    /**
     * Every nested class here has request fields, an Error set and a non-static inner Result.
     * Error codes fall between 300001 and 300050, plus 444444, and no two classes share a code.
     */
    public static class Request {

        /**
         * Submits an existing application by ID. applicationID is set once in the constructor and
         * is the only request field.
         */
        public static class SubmitApplication implements WSObjects.WSObject {
            @JsonRequired
            public String applicationID;

            public SubmitApplication(String applicationID) {
                this.applicationID = applicationID;
            }

            /**
             * Codes 300010–300012. Each constant pairs its numeric code with readable desc text,
             * which is read through the public fields because there are no getters.
             */
            public enum Error {
                unAuth(300010, "Unauthorized"),
                appDoesExist(300011, "Application does not exist. Please create application before submitting"),
                shouldHaveLeast(300012, "You should have at least one full set of documents submitted");

                public int code;
                public String desc;

                Error(int code, String desc) {
                this.code = code;
                this.desc = desc;
                }

            }

            /**
             * Extends Application, so a submit reply has the same ID, account, country, status,
             * name and timestamp fields as any Application.
             */
            public class Result extends PassportMethods.Application {
            }
        }

        /**
         * Has no request fields and no explicit constructor, so the default no-arg constructor
         * produces an empty body.
         */
        public static class GetCountries implements WSObjects.WSObject {
            public enum Error {
                docSetNotFound(300013, "Internal Server Error. No ID found for Document Set."),
                unAuth(300014, "Unauthorized");

                public int code;
                public String desc;

                Error(int code, String desc) {
                    this.code = code;
                    this.desc = desc;
                }
            }

            /**
             * Each Country in the reply carries its own DocumentSet array, and each set carries
             * its DocumentType array, so the whole per-country catalogue arrives in one response.
             */
            public class Result implements WSObjects.WSObject {
                @JsonRequired
                public PassportMethods.Country[] countries;
            }
        }

        /**
         * Asks for the document sets of one country, keyed by the ISO code passed to the
         * constructor.
         */
        public static class GetSets implements WSObjects.WSObject{
            @JsonRequired
            public String countryISOCode;

            public GetSets(String countryISOCode) {
                this.countryISOCode = countryISOCode;
            }

            public enum Error {
                unAuth(300015, "Unauthorized"),
                docSetIdNotFound(300016, "Internal Server Error. No ID found for Document Set.");

                public int code;
                public String desc;

                Error(int code, String desc) {
                    this.code = code;
                    this.desc = desc;
                }
            }

            /**
             * Returns DocumentSet entries directly, without the Country wrapper that
             * GetCountries.Result uses.
             */
            public class Result implements WSObjects.WSObject{
                @JsonRequired
                public PassportMethods.DocumentSet[] sets;
            }
        }

        /**
         * Sends confirmed values for one document of one application. document wraps a
         * ConfirmPassport, which is the only field Fields holds.
         */
        public static class ConfirmDocument implements WSObjects.WSObject {
            @JsonRequired
            public String applicationID;
            @JsonRequired
            public String documentID;
            @JsonRequired
            public PassportMethods.Fields document;

            public ConfirmDocument(String applicationID, String documentID, PassportMethods.Fields document) {
                this.applicationID = applicationID;
                this.documentID = documentID;
                this.document = document;
            }

            /**
             * Plain int constants rather than an enum, so codes 300017 and 300018 carry no desc
             * text.
             */
            public static class Error {
                public static int unAuth = 300017;
                public static int appOrDocNotFound = 300018;
            }

            public class Result implements WSObjects.WSObject {
                public String message;
            }
        }

        public static class SubmitDocument implements WSObjects.WSObject {

            @JsonRequired
            public String applicationID;
            @JsonRequired
            public String documentType;
            @JsonRequired
            public String countryCode;
            @JsonRequired
            public String set;

            @JsonRequired
            public String filename;

            /**
             * Boxed Boolean, so it may be null as well as true or false.
             */
            public Boolean forced;

            public GeoLocation geo;

            /**
             * geo is always built, even when longitude and latitude are null. Its date is
             * System.currentTimeMillis() at construction, in milliseconds since the Unix epoch, so
             * an object built now and sent later keeps the construction time.
             */
            public SubmitDocument(String applicationID, String documentType, String countryCode, String set, String filename, Boolean forced, Double longitude, Double latitude) {
                this.applicationID = applicationID;
                this.documentType = documentType;
                this.countryCode = countryCode;
                this.set = set;
                this.filename = filename;
                this.forced = forced;
                this.geo = new GeoLocation(longitude, latitude, System.currentTimeMillis());
            }

            /**
             * Codes 300019–300032 run consecutively, while getFileError (300050) and cantReadMrz
             * (444444) sit outside that run. These are ints, not enum constants, so no message
             * text is attached.
             */
            public static class Error {
                public static int unauthorized = 300019;
                public static int applicationNotFound = 300020;
                public static int docTypeNotFound = 300021;
                public static int docCountryMissMatch = 300022;
                public static int fileNotFound = 300023;
                public static int serverError = 300024;
                public static int criticalError = 300025;

                public static int noIssueDate = 300026;
                public static int noEpiryDate= 300027;
                public static int noDOB = 300028;

                public static int fileInfoNotFound = 300029;
                public static int lowScore = 300030;
                public static int notRecognized = 300031;
                public static int noSex = 300032;

                public static int cantReadMrz = 444444;
                public static int getFileError = 300050;
            }

            /**
             * Returns the stored Document, whose mrz may hold the machine-read Passport or IDCard
             * fields, together with a message.
             */
            public class Result implements WSObjects.WSObject {
                @JsonRequired
                public PassportMethods.Document document;
                @JsonRequired
                public String message;
            }
        }

        /**
         * Starts an application for the given country, and the reply is an Application.
         */
        public static class StartApplication implements WSObjects.WSObject {
            @JsonRequired
            public String country;

            public StartApplication(String country) {
                this.country = country;
            }

            /**
             * Codes 300004–300009. Unlike the constants in ConfirmDocument and SubmitDocument,
             * these are final.
             */
            public static class Error {
                public static final int noSuchCountry = 300004;
                public static final int serverError = 300005;
                public static final int unAuth = 300006;
                public static final int appAlreadyApproved = 300007;
                public static final int appRejected = 300008;
                public static final int appSubmited = 300009;
            }

            public class Result extends Application{
            }
        }

        /**
         * Identifies the application to reset by country, not by application ID. The reply returns
         * the applicationID and its status string.
         */
        public static class ResetApplication implements WSObjects.WSObject {
            @JsonRequired
            public String country;

            public ResetApplication(String country) {
                this.country = country;
            }

            /**
             * Codes 300001–300003, the lowest in this file.
             */
            public enum Error {
                unAuth(300001, "Unauthorized"),
                appNotFound(300002,"Application not found"),
                serverError(300003, "Server Error: Something went wrong");

                public int code;
                public String desc;

                Error(int code, String desc){
                    this.code = code;
                    this.desc = desc;
                }
            }

            public class Result implements  WSObjects.WSObject {
                @JsonRequired
                public String applicationID;
                @JsonRequired
                public String status;
            }
        }

        /**
         * Takes a single applicationID and replies with an Application array.
         */
        public static class GetApplication implements WSObjects.WSObject {
            @JsonRequired
            public String applicationID;

            public GetApplication(String applicationID) {
                this.applicationID = applicationID;
            }

            /**
             * Codes 300043 and 300044.
             */
            public enum Error {
                unAuth(300043, "Unauthorized"),
                applicationNotFound(300044, "Application not found.");

                public int code;
                public String desc;

                Error(int code, String desc) {
                    this.code = code;
                    this.desc = desc;
                }
            }

            public class Result implements WSObjects.WSObject{
                @JsonRequired
                public Application[] application;
            }
        }

    }

    /**
     * Notification payloads whose wording lines up with application.sync.notification and
     * application.changed.notification in ProtocolMethods. The outer class only groups them.
     */
    public static class Notifications  implements WSObjects.WSObject {

        /**
         * Carries several applications at once, each in the full Application shape.
         */
        public static class ApplicationSync implements WSObjects.WSObject {
            @JsonRequired
            public Application[] applications;
        }

        /**
         * Adds no fields, so it serializes exactly like Application.
         */
        public static class ApplicationChangeStatus extends Application {
        }
    }

    public static class Application implements WSObjects.WSObject {
        @JsonRequired
        public String applicationID;
        @JsonRequired
        public String accountID;
        @JsonRequired
        public String countryISOCode;
        @JsonRequired
        public String countryName;
        @JsonRequired
        public String status;

        public String firstName;
        public String lastName;

        public Long createdAt;
        public Long updatedAt;
        public Long submittedAt;
    }

    public static class Passport implements WSObjects.WSObject {

        @JsonRequired
        public Integer validScore;
        @JsonRequired
        public Boolean validNumber;
        @JsonRequired
        public Boolean validPersonalNumber;
        @JsonRequired
        public Boolean validExpirationDate;
        @JsonRequired
        public Boolean validDateOfBirth;
        @JsonRequired
        public Boolean validComposite;
        @JsonRequired
        public String checkNumber;
        @JsonRequired
        public String checkExpirationDate;
        @JsonRequired
        public String checkDOB;
        @JsonRequired
        public String checkComposite;
        @JsonRequired
        public String checkPersonalNumber;
        @JsonRequired
        public String number;
        @JsonRequired
        public String type;
        @JsonRequired
        public String names;
        @JsonRequired
        public String lastName;
        @JsonRequired
        public String country;
        @JsonRequired
        public String nationality;
        @JsonRequired
        public Long DOB;
        @JsonRequired
        public String sex;
        @JsonRequired
        public Long expirationDate;
        @JsonRequired
        public Long issueDate;
        @JsonRequired
        public String personalNumber;
    }

    public static class MRZ implements WSObjects.WSObject {
        public Passport passport;
        public IDCard idcard;
    }

    /**
     * String constants rather than an enum, so any field holding them is a plain String and the
     * compiler won't restrict it to this set. PASSPORT is the single letter P, while the others
     * are full words.
     */
    public static class DocType {
        public static final String PASSPORT = "P";
        public static final String ID = "ID";
        public static final String SELFIE = "SELFIE";
        public static final String PHOTO = "PHOTO";
        public static final String UNKNOWN = "UNKNOWN";
    }

    /**
     * Names for individual document pages. The ID card has separate FRONT and BACK entries, while
     * the passport has FRONT only.
     */
    public static class DocName {
        public static final String PASSPORT_FRONT = "PASSPORT_FRONT";
        public static final String ID_CARD_FRONT = "ID_CARD_FRONT";
        public static final String ID_CARD_BACK = "ID_CARD_BACK";
        public static final String SELFIE = "SELFIE";
    }

    /**
     * Male and Female are single letters while Unknown is a full word, so compare against the
     * constants rather than assuming a one-letter code.
     */
    public static class SexType {
        public static final String Male = "M";
        public static final String Female = "F";
        public static final String Unknown = "Unknown";
    }

    public static class Document implements WSObjects.WSObject {
        @JsonRequired
        public String setID;
        @JsonRequired
        public String status;
        @JsonRequired
        public String applicationID;

        public String documentID;
        public MRZ mrz;

    }

    /**
     * Per-document states, where NONE sits alongside SUBMITTED, REJECTED and APPROVED.
     */
    public static class DocStatus {
        public static final String SUBMITTED = "SUBMITTED";
        public static final String REJECTED = "REJECTED";
        public static final String APPROVED = "APPROVED";
        public static final String NONE = "NONE";
    }

    /**
     * Application states. REJECTED and APPROVED use the same strings as in DocStatus.
     */
    public static class ApplicationStatus {
        public static final String NEW = "NEW";
        public static final String PENDING = "PENDING";
        public static final String REJECTED = "REJECTED";
        public static final String APPROVED = "APPROVED";
        public static final String ELIGIBLE = "ELIGIBLE";
        /**
         * The Java name differs from its value: REQUESTMOREDOCS holds REQUEST_MORE_DOCUMENTS, so
         * match on the constant, not on a guessed string.
         */
        public static final String REQUESTMOREDOCS = "REQUEST_MORE_DOCUMENTS";
    }

    public static class Country implements WSObjects.WSObject {
        public String ID;
        @JsonRequired
        public String ISOCode;
        @JsonRequired
        public String name;
        @JsonRequired
        public Long ts;
        @JsonRequired
        public DocumentSet[] documentSet;
    }

    public static class DocumentSet implements WSObjects.WSObject {
        public String ID;
        public String note;
        @JsonRequired
        public String name;
        public String projectID;
        public Long ts;
        @JsonRequired
        public PassportMethods.DocumentType[] types;
    }

    public static class DocumentType implements WSObjects.WSObject {

        public String ID;
        @JsonRequired
        public String name;
        public String status;
        @JsonRequired
        public String type;
        @JsonRequired
        public Integer order;

        @JsonRequired
        public DocumentInfo info;

        public String note;

        public Map<String, String> pageFields;

    }

    public static class DocumentInfo implements WSObjects.WSObject {
        @JsonRequired
        public String description;
        @JsonRequired
        public String shortDesc;
        @JsonRequired
        public String languageISO;
        @JsonRequired
        public String title;

        public String comment;
    }

    /**
     * Pairs coordinates with a Long date, which SubmitDocument fills from
     * System.currentTimeMillis().
     */
    public static class GeoLocation implements WSObjects.WSObject {
        @JsonRequired
        public Double longitude;
        @JsonRequired
        public Double latitude;
        @JsonRequired
        public Long date;

        public GeoLocation(Double longitude, Double latitude, Long date) {
            this.longitude = longitude;
            this.latitude = latitude;
            this.date = date;
        }
    }

    /**
     * Wraps a ConfirmPassport as its only field and has no ID-card counterpart.
     */
    public static class Fields implements WSObjects.WSObject {
        public ConfirmPassport passport;

        public Fields(ConfirmPassport passport) {
            this.passport = passport;
        }
    }

    public static class ConfirmPassport implements WSObjects.WSObject {

        @JsonRequired
        public String type;
        @JsonRequired
        public String country;
        @JsonRequired
        public String nationality;
        @JsonRequired
        public String number;
        @JsonRequired
        public String first_name;
        @JsonRequired
        public String last_name;
        @JsonRequired
        public String sex;
        @JsonRequired
        public Long date_of_birth;
        @JsonRequired
        public Long expiration_date;
        @JsonRequired
        public Long issue_date;
        @JsonRequired
        public String personal_number;

    }

    public static class IDCard implements WSObjects.WSObject{
        @JsonRequired
        public Integer validScore;
        @JsonRequired
        public Boolean validNumber;
        @JsonRequired
        public Boolean validDOB;
        @JsonRequired
        public Boolean validExpirationDate;
        @JsonRequired
        public Boolean validComposite;

        @JsonRequired
        public String checkNumber;
        @JsonRequired
        public String checkExpirationDate;
        @JsonRequired
        public String checkDOB;
        @JsonRequired
        public String checkComposite;

        public String optionalData;
        @JsonRequired
        public String number;
        @JsonRequired
        public String type;
        @JsonRequired
        public String names;
        @JsonRequired
        public String lastName;
        @JsonRequired
        public String country;
        @JsonRequired
        public String nationality;
        @JsonRequired
        public Long DOB;
        @JsonRequired
        public String sex;
        @JsonRequired
        public Long expirationDate;
        @JsonRequired
        public Long issueDate;

        @JsonRequired
        public String nationalID;
    }
}
