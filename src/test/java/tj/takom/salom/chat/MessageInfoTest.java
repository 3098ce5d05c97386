package tj.takom.salom.chat;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.activities.chat.MessageInfoActivity;
import tj.takom.salom.data.contact.ContactsRepository;
import tj.takom.salom.widgets.rows.RowChannelRecipients;
import unnamed.ChatMessage;

/** A group message's Info action shows who read it, from the server's read pointers, and not who never got it. */
public class MessageInfoTest extends ChatScreenTest {

    @Test
    public void infoListsBobAsHavingSeenTheMessage() throws Exception {
        signInBoth();
        String cid = chatFromB("Group", "welcome");
        Client carl = new Client("+12025550188");
        String carlId = carl.call("account.get.profile", Map.of()).getAsJsonObject("profile").get("accountID").getAsString();
        carl.close();
        b.call("channel.update", Map.of("id", cid, "recipientsAdd", Map.of(carlId, "@member")));
        waitUntil("Carl's profile", () -> ContactsRepository.getInstance().findAccount(carlId) != null);
        ChatActivity chat = open(cid);
        chat.chatEnterView.inputField.setText("did you read this");
        chat.chatEnterView.sendButton.performClick();
        waitUntil("the message sent", () -> chat.messages.stream().anyMatch(m -> "did you read this".equals(m.getText()) && m.getMessageId() != null));
        String mid = chat.messages.stream().filter(m -> "did you read this".equals(m.getText())).map(ChatMessage::getMessageId).findFirst().get();
        b.call("channel.update", Map.of("id", cid, "lastSeen", mid));

        action(chat, "did you read this", "Info");
        MessageInfoActivity info = Robolectric.buildActivity(MessageInfoActivity.class, started(chat, MessageInfoActivity.class)).setup().get();
        waitUntil("Bob listed", () -> findAll(info.getWindow().getDecorView(), RowChannelRecipients.class).stream()
                .anyMatch(r -> "Bob".contentEquals(r.titleView.getText())));
        List<RowChannelRecipients> rows = findAll(info.getWindow().getDecorView(), RowChannelRecipients.class);
        assertEquals("Carl, who never got it, is not listed", 1, rows.size());
        assertEquals("Seen", rows.get(0).subtitleView.getText().toString());
        assertEquals("1 of 3", info.seenCountRow.valueText.getText().toString());
    }
}
