/*
 * Declares WSObject, the empty marker interface that the message shapes in these files implement,
 * and WSError, an error payload with an id and a description.
 */
package app.utils.protocols;

public class WSObjects {

    public interface WSObject {
    }

    public static class WSError implements WSObject {

        public Integer id;
        public String description;
        public String[] suggestedFixes;
        public String[] possibleCauses;

        /**
         * Leaves all four fields null.
         */
        public WSError() {
        }

        /**
         * Sets only id and description; suggestedFixes and possibleCauses stay null.
         */
        public WSError(Integer id, String description) {

            this.id = id;
            this.description = description;
        }

    }
}
