package tj.takom.salom.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.View;

import com.google.common.util.concurrent.Uninterruptibles;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import tj.takom.salom.R;
import tj.takom.salom.protocol.WebSocketProtocol;
import tj.takom.salom.widgets.rows.RowChatItem;
import unnamed.Channel;
import unnamed.ChatManager;
import unnamed.ChatsFragment;
import unnamed.MainPagerAdapter;

/** Managing a chat from the chats tab's long-press menu: mark read, pin, mute, clear history, delete. */
public class ChatListMenuTest extends ChatScreenTest {
    ChatsFragment list;

    /** The row of the chat with server id cid, or null while it is not on screen. */
    RowChatItem row(String cid) {
        for (RowChatItem r : findAll(list.chatList, RowChatItem.class)) {
            int at = list.chatList.getChildAdapterPosition(r);
            Channel c = list.adapter.getChat(at);
            if (c != null && c.isValid() && cid.equals(c.getChannelId())) {
                return r;
            }
        }
        return null;
    }

    /** Long-presses the chat's row and picks the menu option with this label. */
    void menu(String cid, String label) {
        waitUntil("the row", () -> row(cid) != null);
        findAll(row(cid), View.class).stream().filter(View::isLongClickable).findFirst().get().performLongClick();
        ShadowLooper.idleMainLooper();
        pick(ShadowDialog.getLatestDialog(), label);
    }

    /** The channel as B gets it from the server. */
    JsonObject channel(String cid) {
        try {
            return b.call("channel.get", Map.of("channelIds", List.of(cid))).getAsJsonArray("channels").get(0).getAsJsonObject();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void markReadPinMuteClearAndDelete() throws Exception {
        signInBoth();
        String dm = chatFromB("DM", "are you there");
        String group = chatFromB("Group", "group news");
        list = (ChatsFragment) ((MainPagerAdapter) home.viewPager.getAdapter()).getFragment(0);
        waitUntil("both rows", () -> row(dm) != null && row(group) != null);
        assertEquals(group, list.adapter.getChat(0).getChannelId());
        b.call("message.new", Map.of("channelId", dm, "type", 1, "body", "hello?"));
        b.call("message.new", Map.of("channelId", dm, "type", 1, "body", "answer please"));
        b.call("message.new", Map.of("channelId", group, "type", 1, "body", "more news"));
        waitUntil("the unread badges", () -> "3".contentEquals(row(dm).unreadBadge.getText()) && "2".contentEquals(row(group).unreadBadge.getText())
                && row(dm).unreadBadge.getVisibility() == View.VISIBLE && row(group).unreadBadge.getVisibility() == View.VISIBLE);

        String said = last(dm).get("id").getAsString();
        assertFalse(channel(dm).has("lastReadMsgID"));
        menu(dm, "Mark as read");
        waitUntil("read on the server", () -> channel(dm).has("lastReadMsgID") && said.equals(channel(dm).get("lastReadMsgID").getAsString()));
        waitUntil("the badge gone", () -> row(dm).unreadBadge.getVisibility() == View.GONE);

        menu(dm, "Pin");
        waitUntil("the pinned chat first", () -> dm.equals(list.adapter.getChat(0).getChannelId()) && row(dm).pinIcon.getVisibility() == View.VISIBLE);

        menu(dm, "Disable notification");
        waitUntil("muted", () -> ChatManager.getInstance().getChannelById(dm).isMuted() && row(dm).mutedIcon.getVisibility() == View.VISIBLE);

        assertFalse(ChatManager.getInstance().getChannelById(dm).getMessages().isEmpty());
        menu(dm, "Delete chat history");
        waitUntil("history cleared", () -> ChatManager.getInstance().getChannelById(dm).getMessages().isEmpty()
                && home.getString(R.string.no_message).contentEquals(row(dm).lastMessageView.getText()));

        menu(dm, "Delete");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("left on the server", () -> !channel(dm).getAsJsonObject("recipients").has(ChatManager.getAccountId()));
        waitUntil("the row gone", () -> row(dm) == null && row(group) != null);

        // Leaving the group is stored on the chat queue (held here until the leave is answered); while the main looper
        // does not run, the list keeps its rows, and it loses the group only as it is told.
        menu(group, "Delete");
        CountDownLatch held = new CountDownLatch(1);
        ChatManager.executor.post(() -> Uninterruptibles.awaitUninterruptibly(held));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the leave answered", () -> WebSocketProtocol.requests.values().stream().noneMatch(r -> r.data.utf8().contains("channel.leave")));
        int rows = list.adapter.getItemCount();
        held.countDown();
        CountDownLatch stored = new CountDownLatch(1);
        ChatManager.executor.post(stored::countDown);
        Uninterruptibles.awaitUninterruptibly(stored);
        assertEquals(rows, list.adapter.getItemCount());
        waitUntil("the group gone", () -> row(group) == null);
        assertFalse(channel(group).getAsJsonObject("recipients").has(ChatManager.getAccountId()));
    }
}
