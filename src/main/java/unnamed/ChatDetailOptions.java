package unnamed;

/**
 * The class ChatDetailOptionsProxy extends: the message media model under its schema name.
 */
public class ChatDetailOptions extends CallSession {
}
