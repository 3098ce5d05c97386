/*
 * Defines the JSON shapes for folder calls: a Folder record, one request class per call with a
 * nested Result for its reply, and notification payloads with the same field names. Request
 * classes are built through constructors. Result and notification classes declare no constructors,
 * so their fields stay null until set. Fields marked JsonRequired carry that marker at runtime;
 * unmarked fields are optional.
 */
package app.utils.protocols;

import app.utils.protocols.WSObjects.WSObject;

import java.util.Map;

public class FoldersMethods {

    /**
     * All three fields are required, and folderOrder is held as a String in this record.
     */
    public static class Folder implements WSObject {
        @JsonRequired
        public String folderOrder;

        @JsonRequired
        public String id;

        @JsonRequired
        public String name;
    }

    public static class Request {
        /**
         * GetAll declares no fields and no constructor; only its Result has content, a required
         * array of Folder records.
         */
        public static class GetAll implements WSObject {
            public class Result implements WSObject {
                @JsonRequired
                public Folder[] folders;
            }
        }

        /**
         * The constructor fills both required fields, so passing null for either leaves a required
         * field null. The Result carries only the new folder's id.
         */
        public static class CreateFolder implements WSObject {
            @JsonRequired
            public String name;

            @JsonRequired
            public Integer folderOrder;

            public CreateFolder(String name,
                              Integer folderOrder
            ) {
                this.name = name;
                this.folderOrder = folderOrder;
            }

            public class Result implements WSObject {
                @JsonRequired
                public String id;
            }
        }

        /**
         * Pairs one folder id with an array of channel ids. This Result declares no fields, as do
         * those of DeleteFolder and UpdateFolder.
         */
        public static class FixChannelToFolder implements WSObject {
            @JsonRequired
            public String id;

            @JsonRequired
            public String[] channelIds;

            public FixChannelToFolder(String id,
                                       String[] channelIds
            ) {
                this.id = id;
                this.channelIds = channelIds;
            }

            public class Result implements WSObject {}
        }

        public static class DeleteFolder implements WSObject {
            @JsonRequired
            public Integer folderOrder;

            @JsonRequired
            public String[] ids;

            public DeleteFolder(String[] ids
            ) {
                this.ids = ids;
            }

            public class Result implements WSObject {}
        }

        /**
         * Nothing is marked required, so any of the three fields may be null; folderOrder maps
         * string keys to integers rather than holding one number.
         */
        public static class UpdateFolder implements WSObject {
            public String id;
            public String name;
            public Map<String, Integer> folderOrder;

            public UpdateFolder(String id,
                                String name,
                                Map<String, Integer> folderOrder
            ) {
                this.id = id;
                this.name = name;
                this.folderOrder = folderOrder;
            }

            public class Result implements WSObject {}
        }
    }


    /**
     * Each payload here declares no constructor; UpdateFolder again marks no field required.
     */
    public static class Notifications implements WSObject {

        public static class CreateFolder implements WSObject {
            @JsonRequired
            public Integer folderOrder;

            @JsonRequired
            public String id;

            @JsonRequired
            public String name;
        }
        public static class DeleteFolder implements WSObject {
            @JsonRequired
            public String[] ids;
        }
        public static class FixChannelToFolder implements WSObject{
            @JsonRequired
            public String[] channelIds;

            @JsonRequired
            public String id;
        }
        public static class UpdateFolder implements WSObject {
            public String id;
            public String name;
            public Map<String, Integer> folderOrder;
        }
    }
}
