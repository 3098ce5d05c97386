package tj.takom.salom.contacts;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import tj.takom.salom.data.ContactItem;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.data.contact.ContactsRepository.ContactListType;
import unnamed.ContactsFragment;

/** ContactsRepository's search under the contact pickers: by name or digits, and app users only in the account lists. */
public class ContactSearchTest extends AppUser {

    private static List<String> search(String text, ContactListType type, boolean smart, Function<ContactItem, String> field) {
        return ContactsRepository.getInstance().searchContacts(text, type, smart).stream().map(field).collect(Collectors.toList());
    }

    @Test
    public void searchMatchesNamesOrDigitsAndAccountListsHoldAppUsers() throws Exception {
        ContactsFragment tab = contactsTab(signedInWithContacts());
        waitUntil("both contacts", () -> names(tab.recyclerView).size() == 2);
        assertEquals(List.of("Bob"), search("bro", ContactListType.CONTACT_LIST, false, ContactItem::getName));
        assertEquals(List.of("Carl"), search("55 0178", ContactListType.ONE_NUMBER, true, ContactItem::getName));
        assertEquals(List.of("Bob", "Carl"), search(" ", ContactListType.ONE_NUMBER, false, ContactItem::getName));
        assertEquals(List.of("Bob"), search(null, ContactListType.ONE_ACCOUNT_ID, false, ContactItem::getName));
    }
}
