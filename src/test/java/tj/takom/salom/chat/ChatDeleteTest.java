package tj.takom.salom.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import tj.takom.salom.activities.chat.ChatActivity;
import unnamed.ChatManager;

/** Delete for me, delete for everyone and forward from the chat screen's message actions. */
public class ChatDeleteTest extends ChatScreenTest {

    @Test
    public void deleteForMeThenForEveryone() throws Exception {
        signInBoth();
        String cid = chatFromB("DM", "question");
        ChatActivity chat = open(cid);
        action(chat, "question", "Delete");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("deleted here", () -> chat.messages.stream().anyMatch(m -> "question".equals(m.getText()) && m.getType() == 1003));
        assertEquals("question", messages(cid).get(0).getAsJsonObject().get("body").getAsString());

        sendAndDeleteForEveryone(chat, cid, "oops");
        assertFalse(last(cid).has("body"));

        String group = chatFromB("Group", "hello group");
        waitUntil("the group", () -> ChatManager.getInstance().getChannelById(group) != null);
        b.call("message.new", Map.of("channelId", cid, "type", 1, "body", "pass it on"));
        action(chat, "pass it on", "Resend");
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_EXTRA_LOCAL_CHANNEL_ID", ChatManager.getInstance().getChannelById(group).getId()));
        waitUntil("the forwarded copy", () -> "pass it on".equals(last(group).get("body").getAsString()));
    }

    /** Sends text in the chat, then deletes it with "delete for everyone" ticked and waits for the server to have it deleted. */
    void sendAndDeleteForEveryone(ChatActivity chat, String cid, String text) {
        chat.chatEnterView.inputField.setText(text);
        chat.chatEnterView.sendButton.performClick();
        waitUntil(text + " sent", () -> chat.messages.stream().anyMatch(m -> text.equals(m.getText()) && m.getMessageId() != null));
        action(chat, text, "Delete");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("deleted for everyone", () -> last(cid).get("state").getAsInt() == 2);
    }

    /** After deleting an own message for everyone, deleting a peer's message asks the server to delete it for me only. */
    @Test
    public void peersMessageIsDeletedForMeAfterAnOwnOneForEveryone() throws Exception {
        signInBoth();
        String cid = chatFromB("DM", "question");
        ChatActivity chat = open(cid);
        sendAndDeleteForEveryone(chat, cid, "oops");

        action(chat, "question", "Delete");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the delete answered", () -> !chat.progressDialog.isShowing());
        JsonObject question = messages(cid).get(0).getAsJsonObject();
        assertEquals("question", question.get("body").getAsString());
        assertTrue("deleted for me on the server: " + question, question.has("deleted") && question.getAsJsonObject("deleted").has(ChatManager.getAccountId()));
    }
}
