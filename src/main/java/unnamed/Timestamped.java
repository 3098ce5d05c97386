/*
 * Base class giving subclasses one public, mutable long timestamp, zero by default.
 */
package unnamed;

public abstract class Timestamped {
    public long timestamp;
}
