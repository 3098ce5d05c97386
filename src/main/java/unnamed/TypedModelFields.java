package unnamed;

public interface TypedModelFields {
    PeerConnectionConfig readFirstType();
    NetworkSettings readSecondType();
    Integer readPriority();
    MessageRecord readThirdType();
}
