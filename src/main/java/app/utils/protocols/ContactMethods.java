/*
 * Defines the contact-book payloads and their helper constants. ContactParams is the full contact
 * record, built from Phone, Email, Payvand, PostalAddress, IM and SocialProfile parts. The request
 * classes under Request each have a nested Result, and several have an Error enum pairing a code
 * with a text; notification payloads follow. Two static helpers sit beside them: getNumberType
 * turns an int code into one of the IRTIBOT_ type names, and getContactForAdd builds a
 * ContactParams with a single mobile phone and every required array filled, ready to wrap in
 * Request.Add.
 */
package app.utils.protocols;

import java.util.UUID;

public class ContactMethods {

    /**
     * Type labels for the String type fields of Phone and Email. getNumberType returns only these
     * names, and getContactForAdd tags its single phone with IRTIBOT_MOBILE.
     */
    public final static String IRTIBOT_WORK = "work",
            IRTIBOT_HOME = "home",
            IRTIBOT_OTHER = "other",
            IRTIBOT_MOBILE = "mobile",
            IRTIBOT_PAGER = "pager",
            IRTIBOT_HOMEFAX = "homefax",
            IRTIBOT_WORKFAX = "workfax",
            IRTIBOT_MAIN = "main";


    /**
     * Candidate values for ContactParams.contactType, which getContactForAdd copies from its type
     * argument.
     */
    public static class ContactType {
        public final static String PERSON = "person",
                ORGANIZATION = "organization",
                INTERACTION = "interaction";
    }


    /**
     * Upper-case values listed for BlockEntity.type, unlike the lower-case strings elsewhere in
     * this class.
     */
    public static class BlockType {
        public final static String PHONE = "PHONE",
                EMAIL = "EMAIL",
                CONTACT = "CONTACT",
                ACCOUNT = "ACCOUNT";
    }

    /**
     * The constructor takes number first, then type, and leaves accountIDs null; Email follows the
     * same order and shape.
     */
    public static class Phone implements WSObjects.WSObject {
        public String type;
        public String number;
        public String[] accountIDs;

        public Phone(String number, String type) {
            this.number = number;
            this.type = type;
        }
    }

    /**
     * URL entry; ContactParams.urls holds an array of these.
     */
    public static class Payvand implements WSObjects.WSObject {
        public String url;

        public Payvand(String url) {
            this.url = url;

        }
    }

    public static class Email implements WSObjects.WSObject {
        public String type;
        public String email;
        public String[] accountIDs;

        public Email(String email, String type) {
            this.email = email;
            this.type = type;

        }
    }

    public static class IM implements WSObjects.WSObject {
        public String service;
        public String username;

        public IM(String service, String username) {
            this.service = service;
            this.username = username;
        }
    }

    /**
     * The constructor fills only address, city and country; the other four fields stay null until
     * set directly.
     */
    public static class PostalAddress implements WSObjects.WSObject {
        public String address;
        public String city;
        public String country;
        public String subLocality;
        public String subAdminArea;
        public String state;
        public String ISOCountryCode;

        public PostalAddress(String address, String city, String country) {
            this.address = address;
            this.city = city;
            this.country = country;

        }
    }

    /**
     * No constructor is declared, so only the implicit no-argument one exists and every field
     * starts null; UserDevice is the same.
     */
    public static class SocialProfile implements WSObjects.WSObject {
        public String service;
        public String userID;
        public String username;
        public String url;

    }

    public static class UserDevice implements WSObjects.WSObject {
        public String deviceID;
        public String deviceName;
    }

    /**
     * Target of a block or unblock request. The constructor takes identifier before type.
     */
    public static class BlockEntity implements WSObjects.WSObject {
        @JsonRequired
        public String type;
        @JsonRequired
        public String identifier;

        public BlockEntity(String identifier, String type) {
            this.identifier = identifier;
            this.type = type;
        }
    }

    /**
     * Block-list entry; validTo is a Double here, while Request.Block sends validTo as a Long.
     */
    public static class BlockList implements WSObjects.WSObject {
        public String[] localIDs;
        public String email;
        public String number;
        public String accountID;
        public Double ts;
        public Double validTo;

    }

    public static class ContactParams implements WSObjects.WSObject {
        public String localID;
        @JsonRequired
        public String foreignID;
        public String firstName;
        public String previousLastName;
        public String lastName;
        public String middleName;
        public String nameSuffix;
        public String phoneticFirstName;
        public String phoneticMiddleName;
        public String phoneticLastName;
        public String namePrefix;
        public String nickname;
        public String organizationName;
        public String phoneticOrganizationName;
        public String jobTitle;
        public String departmentName;
        public String thumbnailImageData;
        public String note;
        public String category;
        public String relationship;
        public UserDevice device;
        @JsonRequired
        public String contactType;
        @JsonRequired
        public Phone[] phones;
        @JsonRequired
        public Email[] emails;
        @JsonRequired
        public Payvand[] urls;
        @JsonRequired
        public PostalAddress[] postalAddresses;
        @JsonRequired
        public IM[] ims;
        @JsonRequired
        public SocialProfile[] socialProfiles;

    }

    /**
     * Seven codes, 0 to 6. getNumberType switches on literal ints rather than these names, so its
     * result must be read from its own cases; for example, getNumberType(TYPE_HOME) passes 2 and
     * returns IRTIBOT_MOBILE.
     */
    public static final int TYPE_MOBILE = 0,
            TYPE_NGN = 1,
            TYPE_HOME = 2,
            TYPE_WORK = 3,
            TYPE_IPHONE = 4,
            TYPE_MAIN = 5,
            TYPE_UNKNOWN = 6;

    // Maps a numeric phone type code to its type name.
    public static String getNumberType(int type) {
        String result;
        // Code 4 gives IRTIBOT_WORKFAX, 6 gives IRTIBOT_PAGER, and 12 gives IRTIBOT_MAIN. Every other code,
        // including 0 and negatives, falls to IRTIBOT_OTHER, so the result is never null.
        switch (type) {
            case 1:
                result = IRTIBOT_HOME;
                break;
            case 2:
                result = IRTIBOT_MOBILE;
                break;
            case 3:
                result = IRTIBOT_WORK;
                break;
            case 4:
                result = IRTIBOT_WORKFAX;
                break;
            case 6:
                result = IRTIBOT_PAGER;
                break;
            // Code 5 gives IRTIBOT_HOMEFAX. Cases match by value, so listing 6 before 5 has no
            // effect.
            case 5:
                result = IRTIBOT_HOMEFAX;
                break;
            case 12:
                result = IRTIBOT_MAIN;
                break;
            default:
                result = IRTIBOT_OTHER;
                break;
        }
        return result;
    }

    public static ContactParams getContactForAdd(String id, String number, String firstName, String lastName, String type) {
        ContactParams params = new ContactParams();
        // A null id gets a fresh random UUID string, so two calls with null ids yield different
        // foreignIDs; a non-null id is kept as is.
        params.foreignID = id == null ? UUID.randomUUID().toString() : id;
        params.firstName = firstName;
        params.lastName = lastName;
        params.contactType = type;
        // The phone's type is always IRTIBOT_MOBILE, whatever the number.
        params.phones = new Phone[]{
                new Phone(number, IRTIBOT_MOBILE)
        };
        params.emails = new Email[]{};
        params.urls = new Payvand[]{};
        params.postalAddresses = new PostalAddress[]{};
        params.ims = new IM[]{};
        params.socialProfiles = new SocialProfile[]{};

        return params;
    }

    //==================Contact Requests====================

    public static class Request {
        /**
         * Result returns a ContactParams. Error pairs each case with a numeric code and a text,
         * using codes 1 to 5 plus 512.
         */
        public static class Add implements WSObjects.WSObject {
            @JsonRequired
            public ContactParams contact;

            public Add(ContactParams contact) {
                this.contact = contact;
            }


            public class Result implements WSObjects.WSObject {
                public ContactParams contact;
            }

            public enum Error {
                wrongParams(1, "Decoding Error"),
                failedToGenerateResult(2, "Failed to generate response"),
                noSessionFound(3, "No Session provided"),
                failedToSendResult(4, "Server error, unable to send reply via nats"),
                failedToSaveContact(5, "Failed to save contact"),
                internalServerError(512, "Somethine really bad happened");

                public int code;
                public String desc;

                Error(int code, String desc) {
                    this.code = code;
                    this.desc = desc;
                }
            }
        }

        public static class Sync implements WSObjects.WSObject {
            @JsonRequired
            public ContactParams[] contacts;
            public Boolean overwrite;

            public Sync(ContactParams[] contacts, Boolean overwrite) {
                this.contacts = contacts;
                this.overwrite = overwrite;
            }

            public enum Error {
                wrongParams(1, "Decoding Error"),
                failedToGenerateResult(2, "Failed to generate response"),
                noSessionFound(3, "No Session provided"),
                failedToSendResult(4, "Server error, unable to send reply via nats"),
                failedToSaveContact(5, "Failed to save contact");


                public int code;
                public String desc;

                Error(int code, String desc) {
                    this.code = code;
                    this.desc = desc;
                }
            }

            public class Result implements WSObjects.WSObject {
                public String message;
            }
        }

        /**
         * Takes no fields; its only declared error is unauthorized, with code -1.
         */
        public static class Get implements WSObjects.WSObject {

            public Get() {
            }

            public class Result implements WSObjects.WSObject {
                public ContactParams[] contacts;
            }

            public static enum Error {
                unauthorized(-1, "Unauthorized");

                public int code;
                public String desc;

                Error(int code, String desc) {
                    this.code = code;
                    this.desc = desc;
                }
            }
        }

        /**
         * Deletes by localID, not foreignID; its Error enum repeats the six codes of Add.Error.
         */
        public static class Delete implements WSObjects.WSObject {
            @JsonRequired
            public String localID;

            public Delete(String localID) {
                this.localID = localID;
            }

            public class Result implements WSObjects.WSObject {
                public String message;
            }


            public static enum Error {
                wrongParams(1, "Decoding Error"),
                failedToGenerateResult(2, "Failed to generate response"),
                noSessionFound(3, "No Session provided"),
                failedToSendResult(4, "Server error, unable to send reply via nats"),
                failedToSaveContact(5, "Failed to save contact"),
                internalServerError(512, "Somethine really bad happened");

                public int code;
                public String desc;

                Error(int code, String desc) {
                    this.code = code;
                    this.desc = desc;
                }
            }
        }

        /**
         * No request fields and an empty Result.
         */
        public static class DeleteAll implements WSObjects.WSObject {
            public class Result implements WSObjects.WSObject {
            }
        }

        public static class Block implements WSObjects.WSObject {
            public Long validTo;
            @JsonRequired
            public BlockEntity block;

            public Block(Long validTo, BlockEntity block) {
                this.validTo = validTo;
                this.block = block;
            }

            public class Result implements WSObjects.WSObject {
            }
        }

        public static class UnBlock implements WSObjects.WSObject {
            @JsonRequired
            public BlockEntity unblock;

            public UnBlock(BlockEntity unblock) {
                this.unblock = unblock;
            }

            public class Result implements WSObjects.WSObject {
            }
        }

        /**
         * Result lists BlockList entries under the field name blocklist.
         */
        public static class GetBlockList implements WSObjects.WSObject {
            public GetBlockList() {
            }

            public class Result implements WSObjects.WSObject {
                @JsonRequired
                public BlockList[] blocklist;
            }
        }


    }
    //=======================================================

    //==================Contact Notifications================


    public static class Notifications implements WSObjects.WSObject {
        /**
         * Notification classes use no-argument or implicit constructors, so their fields start
         * null until assigned.
         */
        public static class Sync implements WSObjects.WSObject {
            @JsonRequired
            public ContactParams[] contacts;

            public Sync() {
            }
        }

        public static class Delete implements WSObjects.WSObject {
            @JsonRequired
            public String localID;

            public Delete() {
            }
        }

        public static class Joined implements WSObjects.WSObject {
            @JsonRequired
            public String status;
            @JsonRequired
            public String[] localIDs;
            @JsonRequired
            public String accountID;
            public String phone;
            public String email;
        }

        public static class Blocked implements WSObjects.WSObject {
            public String number;
            public String email;
            public String[] localIDs;
            public String accountID;
        }

        /**
         * Same fields as Blocked, plus a Long ts.
         */
        public static class UnBlocked implements WSObjects.WSObject {
            public String number;
            public String email;
            public String[] localIDs;
            public String accountID;
            public Long ts;
        }

        /**
         * deletedAt is an optional Double beside the required accountID.
         */
        public static class AccountDeleted implements WSObjects.WSObject {
            @JsonRequired
            public String accountID;
            public Double deletedAt;
        }
    }
}
