package tj.takom.salom.contacts;

import org.junit.Test;

import java.util.List;

import tj.takom.salom.activities.ContactDetailsActivity;
import tj.takom.salom.activities.chat.ChatActivity;
import unnamed.ContactsFragment;

/** The contacts tab, with the phone's address book synced to the server, and a contact's details: message. */
public class ContactsTest extends AppUser {
    @Test
    public void contactsTabShowsSyncedContactsAndAppUsers() throws Exception {
        ContactsFragment tab = contactsTab(signedInWithContacts());
        waitUntil("both contacts", () -> names(tab.recyclerView).size() == 2);
        tab.appTab.performClick();
        waitUntil("app users only", () -> names(tab.recyclerView).equals(List.of("Bob Brown")));
    }

    @Test
    public void detailsMessageOpensChatThatReachesContact() throws Exception {
        Client bob = new Client(BOB);
        ContactDetailsActivity details = openDetails(signedInWithContacts(), "Bob Brown");
        details.chatIcon.performClick();
        ChatActivity chat = opened(details, ChatActivity.class);
        chat.chatEnterView.inputField.setText("hi Bob");
        chat.chatEnterView.sendButton.performClick();
        waitUntil("Bob gets it", () -> lastMessage(bob).contains("hi Bob"));
    }
}
