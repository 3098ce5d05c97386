package unnamed;

public interface ProfileInfo {
}
