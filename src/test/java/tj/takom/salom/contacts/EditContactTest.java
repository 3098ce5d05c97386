package tj.takom.salom.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import org.junit.Test;

import java.util.Map;

import tj.takom.salom.activities.ContactDetailsActivity;
import tj.takom.salom.activities.EditContactActivity;
import tj.takom.salom.activities.TamosActivity;

/** A contact's details: edit the contact's name, delete the contact from the server; the contacts tab follows. */
public class EditContactTest extends AppUser {
    @Test
    public void editRenamesContact() throws Exception {
        TamosActivity main = signedInWithContacts();
        ContactDetailsActivity details = openDetails(main, "Carl Clay");
        shadowOf(details).clickMenuItem(details.menuEditId);
        EditContactActivity edit = opened(details, EditContactActivity.class);
        edit.firstNameEdit.setText("Carlos");
        shadowOf(edit).clickMenuItem(101);
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(details).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitUntil("renamed", () -> "Carlos Clay".contentEquals(details.nameText.getText()));
        waitUntil("renamed in the tab", () -> names(contactsTab(main).recyclerView).contains("Carlos Clay"));
    }

    @Test
    public void deleteRemovesContactOnServer() throws Exception {
        TamosActivity main = signedInWithContacts();
        ContactDetailsActivity details = openDetails(main, "Carl Clay");
        Client me = new Client("+12025550123");
        waitUntil("synced", () -> ask(me, "contact.get", Map.of()).toString().contains("Carl"));
        details.deleteLabel.performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("deleted", () -> !ask(me, "contact.get", Map.of()).toString().contains("Carl"));
        waitUntil("gone from the tab", () -> !names(contactsTab(main).recyclerView).contains("Carl Clay"));
    }
}
