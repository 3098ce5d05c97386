package tj.takom.salom.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tj.takom.salom.R;
import tj.takom.salom.activities.settings.BlockListActivity;
import tj.takom.salom.activities.settings.DeleteAccountActivity;
import tj.takom.salom.activities.settings.PreDeleteActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.rows.RowProfileItem;
import unnamed.ChatManager;

/** Blocking and unblocking a user from the blocked list, then deleting the account by SMS code. */
public class BlockAndDeleteTest extends SignedInTest {
    static final String PHONE = "+12025550191";

    /** Whether Bob's message to the chat is refused by the server. */
    static boolean refused(Client bob, String cid) throws Exception {
        return bob.call("message.new", Map.of("channelId", cid, "type", 1, "body", "hi", "localId", "l1")).has("errors");
    }

    static RowProfileItem clickableRow(Activity a) {
        return findAll(a.getWindow().getDecorView(), RowProfileItem.class).stream().filter(View::hasOnClickListeners).findFirst().get();
    }

    @Test
    public void userBlockedAndUnblockedThenAccountDeleted() throws Exception {
        signIn("0191");
        Client bob = new Client("+12025550192");
        String bobId = bob.call("account.get.profile", Map.of()).getAsJsonObject("profile").get("accountID").getAsString();
        String cid = bob.call("channel.create", Map.of("channelType", "DM", "phoneNumber", PHONE)).get("id").getAsString();
        waitUntil("Bob's chat", () -> ChatManager.getInstance().findDirectChat(bobId) != null);

        // block Bob: picked from the contacts the "block user" row opens
        BlockListActivity list = Robolectric.buildActivity(BlockListActivity.class).setup().get();
        clickableRow(list).performClick();
        Intent pick = shadowOf(list).getNextStartedActivity(); // taken off the started list, so only the code screen comes next
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("RESULT_EXTRA_ACCOUNTIDS", new ArrayList<>(List.of(bobId))));
        waitRunning("Bob listed", () -> list.recyclerView.getAdapter().getItemCount() == 1);
        assertTrue(refused(bob, cid));

        // unblock by tapping his row
        waitRunning("Bob's row", () -> list.recyclerView.getChildCount() == 1);
        list.recyclerView.getChildAt(0).performClick();
        waitRunning("the empty list", () -> list.recyclerView.getAdapter().getItemCount() == 0);
        assertFalse(refused(bob, cid));

        // delete the account by the code sent to its number
        PreDeleteActivity pre = Robolectric.buildActivity(PreDeleteActivity.class).setup().get();
        clickableRow(pre).performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        pickOption(pre.getString(R.string.delete_by_code));
        waitUntil("the code screen", () -> shadowOf(pre).peekNextStartedActivity() != null);
        DeleteAccountActivity del = Robolectric.buildActivity(DeleteAccountActivity.class, shadowOf(pre).getNextStartedActivity()).setup().get();
        del.phoneInput.setText(server.lastCode(PHONE));
        shadowOf(del).clickMenuItem(101);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the logout", () -> !AppController.getInstance().isLoggedIn());
        assertEquals("INACTIVE", bob.call("account.get.info", Map.of("number", PHONE)).getAsJsonObject("profile").get("status").getAsString());
    }
}
