package unnamed;

public interface NetworkRealmInterface {
}
