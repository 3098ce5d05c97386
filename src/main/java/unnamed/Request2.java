/*
 * Declares request lifecycle calls (begin, pause, clear), state queries and an equivalence check.
 */
package unnamed;

public interface Request2 {
    boolean isResourceSet();

    void clear();

    boolean isEquivalentTo(Request2 other);

    boolean isCancelled();

    void begin();

    boolean isComplete();

    boolean isRunning();

    void pause();
}
