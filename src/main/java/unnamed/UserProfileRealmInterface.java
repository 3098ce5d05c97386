package unnamed;

public interface UserProfileRealmInterface {
}
