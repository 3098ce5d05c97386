package unnamed;

public interface MessageFields {
}
