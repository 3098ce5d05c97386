package tj.takom.salom.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.widgets.chat.ChatMessageView;
import tj.takom.salom.widgets.chat.ChatTextView;

/** Reply, edit, react and pin from the chat screen's message actions. */
public class ChatActionsTest extends ChatScreenTest {
    String cid;
    ChatActivity chat;

    String qid() {
        return messages(cid).get(0).getAsJsonObject().get("id").getAsString();
    }

    @Test
    public void replyEditReactAndPin() throws Exception {
        signInBoth();
        cid = chatFromB("DM", "question");
        chat = open(cid);
        action(chat, "question", "Reply");
        chat.chatEnterView.inputField.setText("answer");
        chat.chatEnterView.sendButton.performClick();
        waitUntil("the reply", () -> "answer".equals(last(cid).get("body").getAsString()));
        assertEquals(qid(), last(cid).get("replyMessageId").getAsString());

        action(chat, "answer", "Edit");
        assertEquals("answer", chat.chatEnterView.inputField.getText().toString());
        chat.chatEnterView.inputField.setText("better answer");
        chat.chatEnterView.sendButton.performClick();
        waitUntil("the edit", () -> "better answer".equals(last(cid).get("body").getAsString()));


        findAll(longPress(chat, "question").getWindow().getDecorView(), ChatTextView.class).get(0).performClick();
        waitUntil("the reaction", () -> {
            try {
                return b.call("message.reaction.get", Map.of("channelId", cid, "id", qid())).getAsJsonArray("reactions").size() == 1;
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });

        action(chat, "question", "Pin");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the pin", () -> {
            try {
                JsonObject ch = b.call("channel.get", Map.of("channelIds", List.of(cid))).getAsJsonArray("channels").get(0).getAsJsonObject();
                return ch.has("pinnedMessageId") && qid().equals(ch.get("pinnedMessageId").getAsString());
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** A message both chat members react to shows the two reactions' count on its row. */
    @Test
    public void rowShowsTheCountOfTwoReactions() throws Exception {
        signInBoth();
        cid = chatFromB("DM", "good news");
        chat = open(cid);
        findAll(longPress(chat, "good news").getWindow().getDecorView(), ChatTextView.class).get(0).performClick();
        Predicate<String> reactions = r -> findAll(chat.recyclerView, ChatMessageView.class).stream()
                .anyMatch(v -> "good news".equals(v.message.getText()) && v.reactionsView.getText().toString().matches(r));
        waitUntil("my reaction", () -> reactions.test(".+"));
        b.call("message.reaction", Map.of("channelId", cid, "id", last(cid).get("id").getAsString(), "reaction", "\uD83D\uDE02", "action", "add"));
        waitUntil("the count of both", () -> reactions.test(".+ 2"));
    }
}
