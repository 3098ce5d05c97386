/*
 * Static guards that return normally when a condition holds and otherwise throw: checkState an
 * IllegalStateException, the checkArgument forms and checkNotNull an IllegalArgumentException.
 * Forms that take a value return it, so a check can wrap an assignment.
 */
package unnamed;

public final class Preconditions {

    public static void checkState(String cdt, boolean expr) {
        if (!expr) {
            throw new IllegalStateException("state should be: " + cdt);
        }
    }

    public static <T> T checkArgument(String cdt, T object, boolean expr) {
        if (!expr) {
            throw new IllegalArgumentException("state should be: " + cdt);
        } else return object;
    }

    public static void checkArgument(String cdt, boolean expr) {
        if (!expr) {
            throw new IllegalArgumentException("state should be: " + cdt);
        }
    }

    public static <T> T checkNotNull(String cdt, T object) {
        if (object == null) {
            throw new IllegalArgumentException(cdt + " can not be null");
        } else return object;
    }
}
