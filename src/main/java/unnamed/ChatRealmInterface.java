package unnamed;

public interface ChatRealmInterface {
}
