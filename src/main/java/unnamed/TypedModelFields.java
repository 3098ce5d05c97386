package unnamed;

public interface TypedModelFields {
}
