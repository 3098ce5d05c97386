package tj.takom.salom;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import tj.takom.salom.activities.TamosActivity;
import tj.takom.salom.protocol.WebSocketService;
import tj.takom.salom.widgets.rows.RowChatItem;
import unnamed.CallsFragment;
import unnamed.ChatsFragment;
import unnamed.ContactsFragment;
import unnamed.MainPagerAdapter;
import unnamed.ProfileFragment;

/** The main screen after sign-in: the socket session, four tabs, and the account's chats. */
public class MainScreenTest extends ServerTest {

    /** Signs in by code and opens the main screen; returns it once its session is ready. */
    static TamosActivity openMainScreen(String nationalNumber, String fullNumber) {
        TamosActivity main = Robolectric.buildActivity(TamosActivity.class, signInByCode(nationalNumber, fullNumber)).setup().get();
        // The title goes from "connecting" through "connected" to the app's name once the session is ready.
        waitUntil("the session ready", () -> main.getString(R.string.app_name).contentEquals(main.getSupportActionBar().getTitle()));
        return main;
    }

    @Test
    public void mainScreenShowsTabsAndChatWithLastMessage() throws Exception {
        TamosActivity main = openMainScreen("2025550111", "+12025550111");
        Client friend = new Client("+12025550112");
        String chatId = friend.call("channel.create", Map.of("channelType", "DM", "phoneNumber", "+12025550111")).get("id").getAsString();
        for (String text : new String[]{"Are you free?", "Lunch today?", "See you at noon"}) {
            friend.call("message.new", Map.of("channelId", chatId, "type", 1, "body", text));
        }
        friend.close();

        MainPagerAdapter tabs = (MainPagerAdapter) main.viewPager.getAdapter();
        assertEquals(4, tabs.getCount());
        Class<?>[] kinds = {ChatsFragment.class, CallsFragment.class, ContactsFragment.class, ProfileFragment.class};
        for (int i = 3; i >= 0; i--) {
            int tab = i;
            main.viewPager.setCurrentItem(tab, false);
            waitUntil("tab " + tab, () -> kinds[tab].isInstance(tabs.getFragment(tab)));
        }
        ChatsFragment chats = (ChatsFragment) tabs.getFragment(0);
        waitUntil("the chat row", () -> findAll(chats.chatList, RowChatItem.class).stream()
                .anyMatch(r -> "See you at noon".contentEquals(r.lastMessageView.getText())));
    }

    @Test
    public void titleShowsALostConnection() {
        TamosActivity main = openMainScreen("2025550111", "+12025550111");
        WebSocketService.stopService(main, true);
        waitUntil("the title to show the lost connection", () -> main.getString(R.string.connecting).contentEquals(main.getSupportActionBar().getTitle()));
    }
}
