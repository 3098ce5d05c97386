package unnamed;

public interface SessionRealmInterface {
}
