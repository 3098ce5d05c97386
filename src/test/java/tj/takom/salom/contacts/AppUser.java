package tj.takom.salom.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import io.realm.Realm;
import tj.takom.salom.ServerTest;
import tj.takom.salom.activities.ContactDetailsActivity;
import tj.takom.salom.activities.TamosActivity;
import tj.takom.salom.widgets.rows.RowContactItem;
import unnamed.Channel;
import unnamed.ChatManager;
import unnamed.ContactsFragment;
import unnamed.MainPagerAdapter;

/** A signed-in user whose address book holds Bob (an app user) and Carl (not one), with the steps the user takes. */
public abstract class AppUser extends ServerTest {
    static final String BOB = "+12025550177";

    /** Fills the address book (Bob, Carl and any more first names, each with a number of its own), signs in and opens the main screen; the contacts are synced once it is connected. */
    static TamosActivity signedInWithContacts(String... more) throws Exception {
        if (server.lastCode(BOB) == null) {
            new Client(BOB).close();
        }
        Contacts.names.clear();
        Contacts.phones.clear();
        Contacts.add(1, "Bob", "Brown", BOB);
        Contacts.add(2, "Carl", "Clay", "+12025550178");
        for (int i = 0; i < more.length; i++) {
            Contacts.add(3 + i, more[i], "Doe", "+120255502" + (10 + i));
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        return Robolectric.buildActivity(TamosActivity.class, signInByCode("2025550123", "+12025550123")).setup().get();
    }

    /** A second user's request, for use inside waitUntil. */
    static JsonObject ask(Client c, String method, Map<String, ?> params) {
        try {
            return c.call(method, params);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The last message (as JSON) in the chat a second user joined last, or "". */
    static String lastMessage(Client c) {
        JsonArray chats = ask(c, "channel.get.all", Map.of()).getAsJsonArray("channels");
        JsonArray m = chats.size() == 0 ? new JsonArray()
                : ask(c, "message.get", Map.of("channelId", chats.get(chats.size() - 1).getAsJsonObject().get("id").getAsString())).getAsJsonArray("messages");
        return m.size() == 0 ? "" : m.get(m.size() - 1).toString();
    }

    /** The names on the contact rows under root. */
    static List<String> names(View root) {
        return findAll(root, RowContactItem.class).stream().map(r -> "" + r.firstName.getText() + r.lastName.getText()).collect(Collectors.toList());
    }

    static ContactsFragment contactsTab(TamosActivity main) {
        main.selectTab(2);
        return (ContactsFragment) ((MainPagerAdapter) main.viewPager.getAdapter()).getFragment(2);
    }

    /** Waits for from to start an activity of that class, and starts it. */
    static <T extends Activity> T opened(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** Bob's direct chat with the user, made by Bob with a first message and known to the app; returns its id. */
    static String chatFromBob(Client bob) throws InterruptedException {
        String id = bob.call("channel.create", Map.of("channelType", "DM", "recipients", List.of(ChatManager.getAccountId()))).get("id").getAsString();
        bob.call("message.new", Map.of("channelId", id, "type", 1, "body", "hello"));
        waitUntil("the chat", () -> Realm.getDefaultInstance().where(Channel.class).equalTo("channelId", id).findFirst() != null);
        return id;
    }

    /** Taps a contact's row in the contacts tab and opens the details screen it starts. */
    static ContactDetailsActivity openDetails(TamosActivity main, String name) {
        ContactsFragment tab = contactsTab(main);
        waitUntil(name + " listed", () -> names(tab.recyclerView).contains(name));
        findAll(tab.recyclerView, RowContactItem.class).stream().filter(r -> name.equals("" + r.firstName.getText() + r.lastName.getText()))
                .findFirst().get().performClick();
        return opened(main, ContactDetailsActivity.class);
    }

    /** Taps the option with this text in the last dialog or sheet showing it. */
    static void pick(String text) {
        waitUntil("the dialog", () -> true);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View root = shown.get(i).getWindow().getDecorView();
            if (shown.get(i).isShowing() && findAll(root, TextView.class).stream().anyMatch(t -> text.contentEquals(t.getText()))) {
                tap(root, text);
                return;
            }
        }
        throw new AssertionError("no dialog shows " + text);
    }

    /** Taps the first view showing this text under root (or the row holding it) that takes taps. */
    static void tap(View root, String text) {
        for (View t : findAll(root, TextView.class)) {
            for (View v = t; text.contentEquals(((TextView) t).getText()) && v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    v.performClick();
                    waitUntil("the pick", () -> true);
                    return;
                }
            }
        }
        throw new AssertionError("nothing to tap shows " + text);
    }
}
