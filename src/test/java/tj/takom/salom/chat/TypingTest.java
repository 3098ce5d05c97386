package tj.takom.salom.chat;

import android.text.Editable;
import android.text.TextWatcher;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tj.takom.salom.R;
import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.widgets.rows.RowChatItem;
import unnamed.ChatsFragment;
import unnamed.MainPagerAdapter;

/** Bob typing shows in the user's chat list row and on the chat screen, from the server's channel action notice. */
public class TypingTest extends ChatScreenTest {
    @Test
    public void typingShowsInChatListAndChatScreen() throws Exception {
        signInBoth();
        String cid = chatFromB("DM", "hello");
        String typing = home.getString(R.string.typing);
        ChatsFragment chats = (ChatsFragment) ((MainPagerAdapter) home.viewPager.getAdapter()).getFragment(0);
        waitUntil("the chat row", () -> findAll(chats.chatList, RowChatItem.class).stream().anyMatch(r -> "hello".contentEquals(r.lastMessageView.getText())));
        b.call("channel.action", Map.of("id", cid, "action", "typing"));
        waitUntil("typing in the list", () -> findAll(chats.chatList, RowChatItem.class).stream().anyMatch(r -> typing.contentEquals(r.lastMessageView.getText())));

        ChatActivity chat = open(cid);
        List<String> shown = new ArrayList<>();
        chat.actionBarRow.subtitleView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        b.call("channel.action", Map.of("id", cid, "action", "typing"));
        // The typing text shows for 3 s before the status comes back, so the test records what was shown.
        waitUntil("typing on the chat screen", () -> shown.contains(typing));
    }
}
