package tj.takom.salom.chat;

import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

import tj.takom.salom.ServerTest;
import tj.takom.salom.activities.TamosActivity;
import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.widgets.chat.ChatMessageView;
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

    /** B opens a chat of this type with A and writes text in it; returns its server id. */
    protected String chatFromB(String type, String text) throws Exception {
        String cid = b.call("channel.create", Map.of("channelType", type, "title", type, "recipients", List.of(ChatManager.getAccountId()))).get("id").getAsString();
        b.call("message.new", Map.of("channelId", cid, "type", 1, "body", text));
        return cid;
    }

    /** Long-presses the message with this text, as a user does, and returns the action sheet shown. */
    protected Dialog longPress(ChatActivity chat, String text) {
        waitUntil(text, () -> findAll(chat.recyclerView, ChatMessageView.class).stream().anyMatch(v -> v.message != null && v.message.isValid() && text.equals(v.message.getText())));
        ChatMessageView row = findAll(chat.recyclerView, ChatMessageView.class).stream().filter(v -> text.equals(v.message.getText())).findFirst().get();
        findAll(row, View.class).stream().filter(View::isLongClickable).findFirst().get().performLongClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the action with this label from the message's action sheet. */
    protected void action(ChatActivity chat, String text, String label) {
        pick(longPress(chat, text), label);
    }

    /** Taps the option with this label in a menu or sheet. */
    protected static void pick(Dialog menu, String label) {
        View item = findAll(menu.getWindow().getDecorView(), TextView.class).stream()
                .filter(t -> label.contentEquals(t.getText())).findFirst().orElseThrow(() -> new AssertionError("no action " + label + " in "
                        + findAll(menu.getWindow().getDecorView(), TextView.class).stream().map(t -> t.getText().toString()).collect(java.util.stream.Collectors.joining(","))));
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        ShadowLooper.idleMainLooper();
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
