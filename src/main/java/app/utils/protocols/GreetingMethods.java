/*
 * Defines the JSON shapes for greeting calls: a Greeting record, four request classes with nested
 * Result replies, and numeric error codes for two of those calls. Requests are built through
 * constructors, except GreetingGet, which has no fields. Notifications declares no payloads.
 */
package app.utils.protocols;

import app.utils.protocols.WSObjects.WSObject;

public class GreetingMethods {

    /**
     * Only id and name are required; createdAt is a Double and fileId may be null.
     */
    public static class Greeting implements WSObject {
        public Double createdAt;
        public String fileId;

        @JsonRequired
        public String id;

        @JsonRequired
        public String name;
    }

    public static class Request {
        public static class GreetingAdd implements WSObject {
            @JsonRequired
            public String fileId;

            @JsonRequired
            public String name;

            public GreetingAdd(String fileId,
                                String name) {
                this.fileId = fileId;
                this.name = name;
            }

            public class Result implements WSObject {
                @JsonRequired
                public String id;
            }
        }

        public static class GreetingGet implements WSObject {
            /**
             * Error codes are compile-time constants; with those of GreetingRemove they run 213,
             * 214 and 215.
             */
            public class Error {
                public static final int vmGreetingNotAvailable = 213;
            }

            /**
             * Both greeting arrays are required, while currentGreetingId may be null.
             */
            public class Result implements WSObject {
                public String currentGreetingId;

                @JsonRequired
                public Greeting[] customGreetings;

                @JsonRequired
                public Greeting[] defaultGreetings;
            }
        }

        public static class GreetingRemove implements WSObject {
            @JsonRequired
            public String id;

            public GreetingRemove(String id) {
                this.id = id;
            }

            public class Error {
                public static final int cantDeleteActiveGreeting = 214;
                public static final int wrongIdGreeting = 215;
            }

            public class Result implements WSObject {}
        }

        /**
         * Neither id is marked required, so either may be passed as null.
         */
        public static class GreetingSet implements WSObject {
            public String defaultId;

            public String customId;

            public GreetingSet(String defaultId,
                                String customId) {
                this.defaultId = defaultId;
                this.customId = customId;
            }

            public class Result implements WSObject {}
        }
    }

    public static class Notifications implements WSObject {}
}
