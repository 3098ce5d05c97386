package unnamed;

public interface ExtraInterface {
}
