package unnamed;

/**
 * One member row of a group or channel: the member's account and the name of its role there.
 */
public class ChatItem {
    public final AccountProfile account;
    public final String roleName;

    public ChatItem(AccountProfile account, String roleName) {
        this.account = account;
        this.roleName = roleName;
    }
}
