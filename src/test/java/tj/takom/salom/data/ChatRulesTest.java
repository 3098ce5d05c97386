package tj.takom.salom.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;

import java.util.Map;
import java.util.stream.Collectors;

import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.chat.ChatScreenTest;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.protocol.WebSocketService;
import tj.takom.salom.widgets.rows.RowBadge;
import unnamed.ChatMessage;

/** ChatManager's rules under the chat jobs: unread counting and messages written offline. */
public class ChatRulesTest extends ChatScreenTest {

    /** The unread count on the chats tab, as the main screen shows it. */
    private String badge() {
        return findAll(home.bottomNavigation, RowBadge.class).stream().map(r -> r.countView.getText().toString()).collect(Collectors.joining());
    }

    @Test
    public void unreadCountsOthersMessagesUntilTheChatIsRead() throws Exception {
        signInBoth();
        String cid = chatFromB("DM", "one");
        b.call("message.new", Map.of("channelId", cid, "type", 1, "body", "two"));
        waitUntil("two unread while the main screen shows", () -> badge().equals("2"));
        open(cid);
        waitUntil("all read once the main screen is back", () -> {
            home.updateBadges();
            return badge().isEmpty();
        });
    }

    @Test
    public void textWrittenOfflineStaysPendingUntilTheSocketIsBack() throws Exception {
        signInBoth();
        String cid = chatFromB("DM", "hello");
        ChatActivity chat = open(cid);
        WebSocketService.stopService(home, true);
        waitUntil("offline", () -> !WebSocketClient.connected);
        chat.chatEnterView.inputField.setText("written offline");
        chat.chatEnterView.sendButton.performClick();
        waitUntil("stored", () -> chat.messages.stream().anyMatch(m -> "written offline".equals(m.getText())));
        ChatMessage mine = chat.messages.stream().filter(m -> "written offline".equals(m.getText())).findFirst().get();
        assertNull(mine.getMessageId());
        assertEquals(-1, mine.getStatus());
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("sent once back", () -> mine.getMessageId() != null && "written offline".equals(last(cid).get("body").getAsString()));
        assertEquals(1, mine.getStatus());
    }
}
