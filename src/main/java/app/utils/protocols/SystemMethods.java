/*
 * Declares system-level message shapes and constants in the same style as SessionsMethods. Each is
 * an object with public fields that implements WSObjects.WSObject, and each request payload under
 * Request has a nested Result for its reply. Notifications groups further shapes. Among them is
 * SystemInfo, which GetSystemInfo.Result reuses, and SystemUpdates, which inherits PublicUpdate's
 * fields unchanged. Event and ErrorSource are the pieces sent inside ExporterWrite and Report.
 */
package app.utils.protocols;

public class SystemMethods {

    public static final int timOutError = -2;

    public static class MediaType {

        public static final String IMAGE = "image";
        public static final String VIDEO = "video";
    }

    /**
     * The values sent are the lower-case strings; the TYPE_ prefix belongs only to the field
     * names.
     */
    public static class ChoiceType {
        public static final String TYPE_MANUAL = "manual";
        public static final String TYPE_LIST = "list";
    }

    /**
     * A named value with one slot per type. The constructor accepts all four slots and any of them
     * may be null, so a reader has to check which slot is filled.
     */
    public static class Event implements WSObjects.WSObject {

        @JsonRequired
        public String name;

        public Boolean boolValue;
        public Integer intValue;
        public Double doubleValue;
        public String stringValue;

        // milliseconds since 1970, set when the event is created
        @JsonRequired
        public Long ts;

        /**
         * Because ts is captured here, an Event built early and sent later keeps the time it was
         * created, not the time it was sent.
         */
        public Event(String name, Boolean boolValue, Integer intValue, Double doubleValue, String stringValue) {

            this.name = name;

            this.boolValue = boolValue;

            this.intValue = intValue;

            this.doubleValue = doubleValue;

            this.stringValue = stringValue;

            ts = System.currentTimeMillis();
        }
    }

    /**
     * The field names are snake_case, unlike the camelCase used elsewhere in these files. None is
     * marked, so any of them can be null.
     */
    public static class TopUpChoices implements WSObjects.WSObject {

        public String ident;
        public String choice_type;
        public Double manual_min;
        public Double manual_max;
        public Double[] choices;
        public Double default_choice;
        public String currency;
        public String order;
        public String method;
        public String cancel_url;
        public String confirm_url;
        public String manual_text;
        public String url;
        public String note;
    }

    public static class Notifications implements WSObjects.WSObject {


        /**
         * All six fields are unmarked and may be null.
         */
        public static class WSReady implements WSObjects.WSObject {

            public String sessionID;
            public String accountID;
            public Boolean debug;
            public String newToken;
            public String appVersion;
            public String platform;
        }

        /**
         * GetSystemInfo.Result reuses this shape. systemID, name and color are marked required,
         * while description and thumbnail can be null.
         */
        public static class SystemInfo implements WSObjects.WSObject {

            @JsonRequired
            public String systemID;

            @JsonRequired
            public String name;

            public String description;
            public String thumbnail;

            @JsonRequired
            public String color;
        }

        /**
         * Adds no members, so it carries exactly PublicUpdate's seq and entity arrays under a
         * separate type name.
         */
        public static class SystemUpdates extends SessionsMethods.PublicUpdate {

        }

        public static class EmptyMethod implements WSObjects.WSObject {

        }

    }

    public static class Request {

        public static class Ping implements WSObjects.WSObject {

            public class Result implements WSObjects.WSObject {

            }
        }


        /**
         * systemID is unmarked, and the no-argument constructor leaves it null.
         */
        public static class GetSystemInfo implements WSObjects.WSObject {

            public String systemID;

            public GetSystemInfo(String systemID) {

                this.systemID = systemID;

            }

            public GetSystemInfo() {

            }

            /**
             * Both system and systems are optional, so a reply can fill either one and callers
             * should check each for null.
             */
            public class Result implements WSObjects.WSObject {

                public Notifications.SystemInfo system;
                public Notifications.SystemInfo[] systems;
            }
        }


        public static class PaymentGet implements WSObjects.WSObject {

            public class Result implements WSObjects.WSObject {

                /**
                 * Unmarked, so the array can be null rather than empty.
                 */
                public TopUpChoices[] topup_choices;
            }
        }

        public static class SendAck implements WSObjects.WSObject {

            public class Result implements WSObjects.WSObject {

            }
        }

        public static class ExporterWrite implements WSObjects.WSObject {

            @JsonRequired
            public Event[] events;

            /**
             * Wraps a single event in a one-element array, so ExporterWrite(e).events.length is 1.
             */
            public ExporterWrite(Event event) {

                this.events = new Event[]{event};

            }

            /**
             * Keeps the caller's array reference without copying it, so later changes to that
             * array show up in this payload. A null argument is stored as is.
             */
            public ExporterWrite(Event[] events) {

                this.events = events;

            }

            public class Result implements WSObjects.WSObject {

            }
        }

        public static class LinkPreview implements WSObjects.WSObject {


            @JsonRequired
            public String link;

            public LinkPreview(String link) {

                this.link = link;
            }

            /**
             * Only url is marked required. favicons, images and videos are arrays that can be null
             * rather than empty.
             */
            public class Result implements WSObjects.WSObject {

                @JsonRequired
                public String url;
                public String[] favicons;
                public String mediaType;
                public String contentType;
                public String title;
                public String description;
                public String siteName;
                public String[] images;
                public String[] videos;


            }
        }

        public static class Report implements WSObjects.WSObject {

            public ErrorSource source;
            public String tag;
            public String userInfo;

            @JsonRequired
            public String reason;

            /**
             * The arguments come in the order reason, source, userInfo, tag, which differs from
             * the field order above. Only reason is marked required.
             */
            public Report(String reason, ErrorSource source, String userInfo, String tag) {

                this.reason = reason;
                this.source = source;
                this.userInfo = userInfo;
                this.tag = tag;

            }

            public class Result implements WSObjects.WSObject {

            }
        }
    }

    /**
     * The position of an error, sent as Report.source. All four fields are marked required, and
     * line and column are boxed Integers.
     */
    public static class ErrorSource implements WSObjects.WSObject {

        @JsonRequired
        public String file;

        @JsonRequired
        public String function;

        @JsonRequired
        public Integer line;

        @JsonRequired
        public Integer column;


        public ErrorSource(String file, String function, Integer line, Integer column) {

            this.file = file;
            this.function = function;
            this.line = line;
            this.column = column;

        }
    }

    public static class UnAuthReason {
        public static final String UNAUTHORIZED = "unauthorized";
    }
}
