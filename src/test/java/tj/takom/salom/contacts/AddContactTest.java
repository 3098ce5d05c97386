package tj.takom.salom.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;

import java.time.Duration;
import java.util.Map;

import tj.takom.salom.activities.ContactDetailsActivity;
import tj.takom.salom.activities.EditProfileActivity;
import tj.takom.salom.activities.SearchContactActivity;
import tj.takom.salom.activities.TamosActivity;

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
