package unnamed;

public interface Identified {
    String readName();
    String readId();
    boolean readFlag();
    Integer readIndex();
}
