package tj.takom.salom.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tj.takom.salom.R;
import tj.takom.salom.activities.SelectContactActivity;
import tj.takom.salom.activities.chat.BlackListActivity;
import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.activities.chat.ChatDetailsActivity;
import tj.takom.salom.activities.chat.EditChatDetailsActivity;
import tj.takom.salom.widgets.rows.RowChannelRecipients;
import unnamed.ChatManager;

/** A group admin's details screen: members listed, added, removed and banned; the ban lifted and the group renamed. */
public class GroupAdminTest extends ChatScreenTest {
    String cid;

    /** Taps the view showing this text under root (or its clickable parent); lists of sheets get laid out first. */
    static void tap(View root, String text) {
        findAll(root, RecyclerView.class).forEach(l -> {
            l.measure(0, 0);
            l.layout(0, 0, 1000, 1000);
        });
        View v = findAll(root, TextView.class).stream().filter(t -> text.contentEquals(t.getText())).findFirst()
                .orElseThrow(() -> new AssertionError("no " + text));
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The member row of this name on the details screen, once it is there. */
    static RowChannelRecipients row(ChatDetailsActivity details, String name) {
        waitUntil(name + " listed", () -> findAll(details.getWindow().getDecorView(), RowChannelRecipients.class).stream()
                .anyMatch(r -> name.contentEquals(r.titleView.getText())));
        return findAll(details.getWindow().getDecorView(), RowChannelRecipients.class).stream()
                .filter(r -> name.contentEquals(r.titleView.getText())).findFirst().get();
    }

    /** The group as B reads it from the server. */
    JsonObject group() {
        try {
            return b.call("channel.get", Map.of("channelIds", List.of(cid))).getAsJsonArray("channels").get(0).getAsJsonObject();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static String signIn(Client c, String name) throws Exception {
        c.call("account.set.profile", Map.of("firstname", name));
        return c.call("account.get.profile", Map.of()).getAsJsonObject("profile").get("accountID").getAsString();
    }

    @Test
    public void membersAddRemoveBanUnbanAndRename() throws Exception {
        signInBoth();
        String cat = signIn(new Client("+12025550166"), "Cat"), dan = signIn(new Client("+12025550155"), "Dan");
        cid = b.call("channel.create", Map.of("channelType", "Group", "title", "Team", "recipients", List.of(ChatManager.getAccountId(), cat))).get("id").getAsString();
        b.call("channel.update", Map.of("id", cid, "recipientsChangeRole", Map.of(ChatManager.getAccountId(), "@administrator")));
        ChatActivity chat = open(cid);
        chat.actionBarRow.performClick();
        ChatDetailsActivity details = Robolectric.buildActivity(ChatDetailsActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        row(details, "Bob");
        row(details, "Cat");

        tap(details.getWindow().getDecorView(), details.getString(R.string.add_members));
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(SelectContactActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("RESULT_EXTRA_ACCOUNTIDS", new ArrayList<>(List.of(dan))));
        waitUntil("Dan added", () -> group().getAsJsonObject("recipients").has(dan));
        assertEquals("@member", group().getAsJsonObject("recipients").getAsJsonObject(dan).get("role").getAsString());

        row(details, "Dan").performLongClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), details.getString(R.string.delete));
        waitUntil("Dan removed", () -> !group().getAsJsonObject("recipients").has(dan));

        row(details, "Cat").performLongClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), details.getString(R.string.block));
        waitUntil("Cat banned", () -> group().getAsJsonObject("blacklist").has(cat));
        assertFalse(group().getAsJsonObject("recipients").has(cat));

        tap(details.getWindow().getDecorView(), details.getString(R.string.edit));
        EditChatDetailsActivity edit = Robolectric.buildActivity(EditChatDetailsActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        tap(edit.getWindow().getDecorView(), edit.getString(R.string.edit_list));
        BlackListActivity black = Robolectric.buildActivity(BlackListActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        waitUntil("Cat in the blacklist", () -> findAll(black.getWindow().getDecorView(), TextView.class).stream().anyMatch(t -> "Cat".contentEquals(t.getText())));
        tap(black.getWindow().getDecorView(), "Cat");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("Cat unbanned", () -> !group().getAsJsonObject("blacklist").has(cat));

        edit.nameInput.setText("Team 2");
        shadowOf(edit).clickMenuItem(1);
        waitUntil("the new name", () -> "Team 2".equals(group().get("title").getAsString()));
    }
}
