package unnamed;

public interface IceServerInterface {
}
