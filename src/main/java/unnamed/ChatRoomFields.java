package unnamed;

public interface ChatRoomFields {
}
