package tj.takom.salom.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.text.Spanned;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import tj.takom.salom.activities.WebViewActivity;
import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.activities.chat.MapActivity;
import tj.takom.salom.widgets.chat.ChatMessageView;
import unnamed.ChatManager;
import unnamed.LinkClickableSpan;

/** Tapping a received message's content: a link opens the web view with its address, a location the map at its place. */
public class MessageContentTest extends ChatScreenTest {
    @Test
    public void linkAndLocationOpenTheirViewers() throws Exception {
        signInBoth();
        String text = "see https://example.org now", url = "https://example.org";
        String cid = b.call("channel.create", Map.of("channelType", "DM", "recipients", List.of(ChatManager.getAccountId()))).get("id").getAsString();
        b.call("message.new", Map.of("channelId", cid, "type", 1, "body", text,
                "entities", List.of(Map.of("type", 5, "value", url, "start", 4, "end", 23, "mention", url))));
        b.call("message.new", Map.of("channelId", cid, "type", 6, "media", Map.of("location", Map.of("latitude", 38.5, "longitude", 68.75, "label", "Main St 1"))));
        ChatActivity chat = open(cid);
        waitUntil("the link", () -> findAll(chat.recyclerView, ChatMessageView.class).stream().flatMap(v -> findAll(v, TextView.class).stream())
                .anyMatch(t -> t.getText() instanceof Spanned && ((Spanned) t.getText()).getSpans(0, t.length(), LinkClickableSpan.class).length > 0));
        TextView body = findAll(chat.recyclerView, TextView.class).stream().filter(t -> t.getText() instanceof Spanned
                && ((Spanned) t.getText()).getSpans(0, t.length(), LinkClickableSpan.class).length > 0).findFirst().get();
        ((Spanned) body.getText()).getSpans(0, body.length(), LinkClickableSpan.class)[0].onClick(body);
        assertEquals(url, started(chat, WebViewActivity.class).getStringExtra("url"));

        waitUntil("the location", () -> findAll(chat.recyclerView, ChatMessageView.class).stream().anyMatch(v -> v.message != null && v.message.getType() == 6));
        findAll(chat.recyclerView, ChatMessageView.class).stream().filter(v -> v.message.getType() == 6).findFirst().get().bubbleLayout.performClick();
        Intent map = started(chat, MapActivity.class);
        assertEquals(38.5, map.getDoubleExtra("lat", 0), 0);
        assertEquals(68.75, map.getDoubleExtra("lng", 0), 0);
        assertEquals("Main St 1", map.getStringExtra("address"));
    }
}
