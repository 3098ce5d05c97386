package tj.takom.salom.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

import tj.takom.salom.activities.SelectContactActivity;
import tj.takom.salom.activities.TamosActivity;
import tj.takom.salom.activities.chat.ChatActivity;

/** A new 1:1 chat started from the contacts picker of the chats tab. */
public class NewChatTest extends AppUser {
    @Test
    public void newChatWithPickedContactReachesIt() throws Exception {
        Client bob = new Client(BOB);
        TamosActivity main = signedInWithContacts();
        main.chatButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        SelectContactActivity picker = opened(main, SelectContactActivity.class);
        waitUntil("Bob listed", () -> names(picker.recyclerView).contains("Bob Brown"));
        tap(picker.recyclerView, "Bob ");
        shadowOf(main).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ChatActivity chat = opened(main, ChatActivity.class);
        chat.chatEnterView.inputField.setText("new chat");
        chat.chatEnterView.sendButton.performClick();
        waitUntil("Bob gets it", () -> lastMessage(bob).contains("new chat"));
    }
}
