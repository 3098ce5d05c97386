package tj.takom.salom.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.widgets.rows.RowUserNameItem;
import unnamed.ChatManager;
import unnamed.ChatMessage;

/** The chat screen reads history from the server and sends text with emoji and a mention, shown once. */
public class ChatSendTest extends ChatScreenTest {

    @Test
    public void historyAndTextWithEmojiAndMention() throws Exception {
        signInBoth();
        String cid = b.call("channel.create", Map.of("channelType", "Group", "title", "Team")).get("id").getAsString();
        b.call("message.new", Map.of("channelId", cid, "type", 1, "body", "before you came"));
        b.call("channel.update", Map.of("id", cid, "recipientsAdd", Map.of(ChatManager.getAccountId(), "@member")));
        ChatActivity chat = open(cid);
        waitUntil("the history", () -> chat.messages.stream().anyMatch(m -> "before you came".equals(m.getText())));

        chat.chatEnterView.inputField.getText().append("@");
        RowUserNameItem bob = findAll(chat.chatEnterView.mentionList, RowUserNameItem.class).stream()
                .filter(r -> "Bob".contentEquals(r.name.getText())).findFirst().orElse(null);
        assertNotNull("Bob offered for a mention", bob);
        bob.performClick();
        chat.chatEnterView.inputField.append("hi \uD83D\uDE00");
        String text = chat.chatEnterView.inputField.getText().toString().trim();
        assertEquals("Bob, who has no username, is mentioned by name", "Bob hi \uD83D\uDE00", text);
        chat.chatEnterView.sendButton.performClick();

        waitUntil("the message stored as sent", () -> chat.messages.stream().anyMatch(m -> text.equals(m.getText()) && m.getMessageId() != null));
        JsonObject sent = last(cid);
        assertEquals(text, sent.get("body").getAsString());
        JsonObject mention = sent.getAsJsonArray("entities").get(0).getAsJsonObject();
        assertEquals(bId, mention.get("value").getAsString());
        // B's answer comes after the update A's own session was not sent: the gap is fetched, and A's message still shows once
        b.call("message.new", Map.of("channelId", cid, "type", 1, "body", "got it"));
        waitUntil("B's answer", () -> chat.messages.stream().anyMatch(m -> "got it".equals(m.getText())));
        assertEquals(1, chat.messages.stream().filter(m -> text.equals(m.getText())).count());
    }
}
