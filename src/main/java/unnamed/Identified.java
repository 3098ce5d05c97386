package unnamed;

/**
 * Accessors of the stored reaction objects ({@link IdentifiedItem}).
 */
public interface Identified {
    String readName();
    String readId();
    boolean readFlag();
    Integer readIndex();
}
