/*
 * Holds one static method that does nothing and returns at once.
 */
package unnamed;

public final class Noop {
    public static void noOp() {
    }
}
