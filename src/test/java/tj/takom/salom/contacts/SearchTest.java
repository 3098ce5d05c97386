package tj.takom.salom.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import tj.takom.salom.activities.ContactDetailsActivity;
import tj.takom.salom.activities.SearchActivity;
import tj.takom.salom.activities.TamosActivity;
import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.widgets.rows.RowChatItem;

/** Search from the main screen's menu: on the chats tab it finds and opens a chat, on the contacts tab a contact. */
public class SearchTest extends AppUser {

    private static SearchActivity search(TamosActivity main, int tab, String text) {
        main.selectTab(tab);
        shadowOf(main).clickMenuItem(main.TAB_CHATS);
        SearchActivity s = opened(main, SearchActivity.class);
        s.searchView.setQuery(text, false);
        return s;
    }

    @Test
    public void searchFindsAndOpensChatAndContact() throws Exception {
        TamosActivity main = signedInWithContacts();
        String chatId = chatFromBob(new Client(BOB));
        SearchActivity chats = search(main, 0, "bob");
        waitUntil("the chat found", () -> chats.chatsRecycler.getChildCount() == 1);
        ((RowChatItem) chats.chatsRecycler.getChildAt(0)).rootContainer.performClick();
        assertEquals(chatId, opened(chats, ChatActivity.class).chat.getChannelId());
        SearchActivity contacts = search(main, 2, "carl");
        waitUntil("the contact found", () -> names(contacts.contactsRecycler).contains("Carl Clay"));
        tap(contacts.contactsRecycler, "Carl ");
        assertEquals("Carl Clay", opened(contacts, ContactDetailsActivity.class).nameText.getText().toString());
    }
}
