package unnamed;

/**
 * Accessors of the stored settings objects ({@link TypedModelBase}).
 */
public interface TypedModelFields {
    PeerConnectionConfig readFirstType();
    NetworkSettings readSecondType();
    Integer readPriority();
    MessageRecord readThirdType();
}
