package tj.takom.salom.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import tj.takom.salom.activities.WebViewActivity;
import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.widgets.chat.ChatMessageView;
import unnamed.ChatManager;
import unnamed.LinkClickableSpan;

/** A link in a received message opens the web view with its address. */
public class ChatLinkTest extends ChatScreenTest {
    @Test
    public void linkInMessageOpensWebView() throws Exception {
        signInBoth();
        String text = "see https://example.org now", url = "https://example.org";
        String cid = b.call("channel.create", Map.of("channelType", "DM", "recipients", List.of(ChatManager.getAccountId()))).get("id").getAsString();
        b.call("message.new", Map.of("channelId", cid, "type", 1, "body", text,
                "entities", List.of(Map.of("type", 5, "value", url, "start", 4, "end", 23, "mention", url))));
        ChatActivity chat = open(cid);
        waitUntil("the link", () -> findAll(chat.recyclerView, ChatMessageView.class).stream().flatMap(v -> findAll(v, TextView.class).stream())
                .anyMatch(t -> t.getText() instanceof Spanned && ((Spanned) t.getText()).getSpans(0, t.length(), LinkClickableSpan.class).length > 0));
        TextView body = findAll(chat.recyclerView, TextView.class).stream().filter(t -> t.getText() instanceof Spanned
                && ((Spanned) t.getText()).getSpans(0, t.length(), LinkClickableSpan.class).length > 0).findFirst().get();
        ((Spanned) body.getText()).getSpans(0, body.length(), LinkClickableSpan.class)[0].onClick(body);
        Intent next = shadowOf(chat).getNextStartedActivity();
        while (next.getComponent() == null || !WebViewActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(chat).getNextStartedActivity();
        }
        assertEquals(url, next.getStringExtra("url"));
    }
}
