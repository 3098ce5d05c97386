package tj.takom.salom.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.google.common.util.concurrent.Uninterruptibles;

import org.junit.Test;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import tj.takom.salom.activities.ContactDetailsActivity;
import tj.takom.salom.activities.EditProfileActivity;
import tj.takom.salom.activities.SearchContactActivity;
import tj.takom.salom.activities.TamosActivity;
import tj.takom.salom.app.AppController;

/** Adding a contact by number from the contacts tab: an app user's details open; anyone else is invited and saved. */
public class AddContactTest extends AppUser {

    private static SearchContactActivity search(String number) throws Exception {
        TamosActivity main = signedInWithContacts();
        contactsTab(main);
        shadowOf(main).clickMenuItem(main.MENU_ADD_CONTACT);
        SearchContactActivity add = opened(main, SearchContactActivity.class);
        add.phoneInput.setText(number);
        add.searchButton.performClick();
        return add;
    }

    @Test
    public void registeredNumberOpensItsAccountDetails() throws Exception {
        Client dan = new Client("+12025550199");
        String danId = dan.call("account.get.info", Map.of("number", "+12025550199")).getAsJsonObject("profile").get("accountID").getAsString();
        SearchContactActivity add = search("12025550199");
        waitUntil("the answer", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !add.progressDialog.isShowing();
        });
        assertEquals(danId, opened(add, ContactDetailsActivity.class).account.getAccountId());
    }

    /** The number's details open also when the store saves them later than the lookup's delay. */
    @Test
    public void registeredNumberOpensItsDetailsAfterASlowSave() throws Exception {
        String eveId = new Client("+12025550197").accountId;
        SearchContactActivity add = search("12025550197");
        CountDownLatch held = new CountDownLatch(1);
        AppController.realmQueue.execute(() -> Uninterruptibles.awaitUninterruptibly(held));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        held.countDown();
        waitUntil("the answer", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !add.progressDialog.isShowing();
        });
        assertEquals(eveId, opened(add, ContactDetailsActivity.class).account.getAccountId());
    }

    @Test
    public void unregisteredNumberIsInvitedAndSaved() throws Exception {
        SearchContactActivity add = search("12025550188");
        waitUntil("the invite offer", () -> !add.progressDialog.isShowing());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("invited", () -> !add.progressDialog.isShowing());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        EditProfileActivity edit = opened(add, EditProfileActivity.class);
        findAll(edit.getWindow().getDecorView(), EditText.class).get(0).setText("Dave");
        shadowOf(edit).clickMenuItem(101);
        Client me = new Client("+12025550123");
        waitUntil("saved", () -> ask(me, "contact.get", Map.of()).toString().contains("Dave"));
    }
}
