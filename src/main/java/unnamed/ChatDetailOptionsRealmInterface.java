package unnamed;

public interface ChatDetailOptionsRealmInterface {
}
