package tj.takom.salom.chat;

import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import java.util.Map;

import tj.takom.salom.ServerTest;
import tj.takom.salom.activities.TamosActivity;
import tj.takom.salom.activities.chat.ChatActivity;
import unnamed.ChatManager;

/** Base of the chat screen tests: account A uses the app, account B a second client of the server. */
public abstract class ChatScreenTest extends ServerTest {
    protected Client b;
    protected String bId;
    protected TamosActivity home;

    /** Signs A in and opens the main screen; B named Bob connects as a second client. */
    protected void signInBoth() throws Exception {
        home = Robolectric.buildActivity(TamosActivity.class, signInByCode("2025550123", "+12025550123")).setup().get();
        b = new Client("+12025550177");
        b.call("account.set.profile", Map.of("firstname", "Bob"));
        bId = b.call("account.get.profile", Map.of()).getAsJsonObject("profile").get("accountID").getAsString();
    }

    /** Opens the chat with server id cid as the chat list does, once the app has it. */
    protected ChatActivity open(String cid) {
        waitUntil("the chat", () -> ChatManager.getInstance().getChannelById(cid) != null);
        ChatActivity.start(home, ChatManager.getInstance().getChannelById(cid).getId(), ChatActivity.actionOpenChat);
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The messages of the channel as B reads them from the server. */
    protected JsonArray messages(String cid) {
        try {
            return b.call("message.get", Map.of("channelId", cid)).getAsJsonArray("messages");
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The last message of the channel on the server. */
    protected JsonObject last(String cid) {
        JsonArray m = messages(cid);
        return m.get(m.size() - 1).getAsJsonObject();
    }
}
