package tj.takom.salom.contacts;

import org.junit.Test;

import java.util.Map;

import tj.takom.salom.R;
import tj.takom.salom.activities.ContactDetailsActivity;
import tj.takom.salom.activities.TamosActivity;

/** Blocking a user from the contact's details refuses the user's messages until unblocked. */
public class BlockTest extends AppUser {
    @Test
    public void blockedUserCannotWriteUntilUnblocked() throws Exception {
        TamosActivity main = signedInWithContacts();
        Client bob = new Client(BOB);
        Map<String, Object> hi = Map.of("channelId", chatFromBob(bob), "type", 1, "body", "hi");
        ContactDetailsActivity details = openDetails(main, "Bob Brown");
        details.blockLabel.performClick();
        pick(details.getString(R.string.block_user));
        waitUntil("blocked", () -> ask(bob, "message.new", hi) == null);
        details.blockLabel.performClick();
        pick(details.getString(R.string.delete_from_black_list));
        waitUntil("unblocked", () -> ask(bob, "message.new", hi) != null);
    }
}
