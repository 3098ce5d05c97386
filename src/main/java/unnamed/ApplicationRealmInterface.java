package unnamed;

public interface ApplicationRealmInterface {
}
