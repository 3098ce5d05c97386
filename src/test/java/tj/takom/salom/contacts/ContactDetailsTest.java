package tj.takom.salom.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.util.Map;

import tj.takom.salom.R;
import tj.takom.salom.activities.ContactDetailsActivity;
import tj.takom.salom.activities.SelectContactActivity;
import tj.takom.salom.activities.TamosActivity;

/** A contact's details: share the contact into a chat, mute the chat, when the contact was last seen. */
public class ContactDetailsTest extends AppUser {
    @Test
    public void detailsShareSendsContactToChosenChat() throws Exception {
        Client bob = new Client(BOB);
        ContactDetailsActivity carl = openDetails(signedInWithContacts(), "Carl Clay");
        carl.shareLabel.performClick();
        SelectContactActivity picker = opened(carl, SelectContactActivity.class);
        findAll(picker.getWindow().getDecorView(), TabLayout.class).get(0).getTabAt(1).select();
        waitUntil("Bob listed", () -> names(picker.recyclerView).contains("Bob Brown"));
        tap(picker.recyclerView, "Bob ");
        shadowOf(carl).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitUntil("Bob gets Carl's number", () -> lastMessage(bob).contains("12025550178"));
    }

    @Test
    public void detailsMuteTurnsChatNotificationsOff() throws Exception {
        TamosActivity main = signedInWithContacts();
        chatFromBob(new Client(BOB));
        ContactDetailsActivity bob = openDetails(main, "Bob Brown");
        tap(bob.getWindow().getDecorView(), bob.getString(R.string.notifications));
        pick(bob.getString(R.string.disable));
        waitUntil("notifications off", () -> !bob.chat.isNotificationsEnabled());
        waitUntil("the label says so", () -> bob.getString(R.string.disabled).contentEquals(bob.snoozeLabel.getText()));
    }

    @Test
    public void detailsShowWhenContactWasLastSeen() throws Exception {
        TamosActivity main = signedInWithContacts();
        new Client(BOB).call("account.set.presence", Map.of("state", "OFF"));
        ContactDetailsActivity bob = openDetails(main, "Bob Brown");
        waitUntil("last seen just now", () -> bob.getString(R.string.posted_just_now).contentEquals(bob.statusText.getText()));
    }
}
