package tj.takom.salom.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import tj.takom.salom.R;
import tj.takom.salom.activities.CallHistoryActivity;
import tj.takom.salom.activities.ContactDetailsActivity;
import tj.takom.salom.activities.TamosActivity;
import tj.takom.salom.widgets.rows.RowCallsItem;
import unnamed.CallsFragment;
import unnamed.ChatManager;
import unnamed.MainPagerAdapter;

/** Call history: the calls tab lists a row per chat with its call count, opens the contact's history where an entry is deleted, and filters missed calls. */
public class CallsTest extends AppUser {

    /** A call record the caller posts in its direct chat with the user, as the server does when a call ends. */
    private static void call(Client caller, String callerId, String chatId, int seconds) throws InterruptedException {
        caller.call("message.new", Map.of("channelId", chatId, "type", 200, "media", Map.of("call", Map.of("callId", "c" + System.nanoTime(),
                "callState", "ended", "callType", "peer2peer", "video", false, "callTime", seconds, "activeParticipants",
                List.of(Map.of("accountId", callerId, "direction", "out"), Map.of("accountId", ChatManager.getAccountId(), "direction", "in"))))));
    }

    private static String id(Client c, String phone) throws InterruptedException {
        return c.call("account.get.info", Map.of("number", phone)).getAsJsonObject("profile").get("accountID").getAsString();
    }

    private static List<String> titles(View list) {
        return findAll(list, RowCallsItem.class).stream().map(r -> r.titleView.getText().toString()).collect(Collectors.toList());
    }

    @Test
    public void callsListedCountedFilteredAndDeleted() throws Exception {
        TamosActivity main = signedInWithContacts();
        Client bob = new Client(BOB), dan = new Client("+12025550199");
        String bobChat = chatFromBob(bob);
        call(bob, id(bob, BOB), bobChat, 30);
        call(bob, id(bob, BOB), bobChat, 40);
        String danChat = dan.call("channel.create", Map.of("channelType", "DM", "recipients", List.of(ChatManager.getAccountId()))).get("id").getAsString();
        call(dan, id(dan, "+12025550199"), danChat, 0);
        main.selectTab(1);
        CallsFragment tab = (CallsFragment) ((MainPagerAdapter) main.viewPager.getAdapter()).getFragment(1);
        waitUntil("both chats' calls", () -> titles(tab.callsList).size() == 2);
        assertTrue(titles(tab.callsList).toString(), titles(tab.callsList).contains("Bob Brown (2)"));

        findAll(tab.callsList, RowCallsItem.class).stream().filter(r -> r.titleView.getText().toString().startsWith("Bob")).findFirst().get().performClick();
        ContactDetailsActivity details = opened(main, ContactDetailsActivity.class);
        details.callHistoryHeader.performClick();
        CallHistoryActivity history = opened(details, CallHistoryActivity.class);
        waitUntil("two calls", () -> rows(history).size() == 2);
        rows(history).get(0).performLongClick();
        pick(history.getString(R.string.delete_call_his));
        waitUntil("one call left", () -> rows(history).size() == 1);
        Client me = new Client("+12025550123");
        assertEquals(2, ask(me, "message.get", Map.of("channelId", bobChat)).toString().split("\"deleted\"").length);

        tab.missedTab.performClick();
        waitUntil("the missed call only", () -> titles(tab.callsList).size() == 1 && !titles(tab.callsList).get(0).startsWith("Bob"));

        // deleted from the tab's long-press menu: gone on the server too
        findAll(tab.callsList, RowCallsItem.class).get(0).performLongClick();
        pick(main.getString(R.string.delete_call_his));
        pick(main.getString(R.string.delete));
        waitUntil("the row gone", () -> tab.callsList.getAdapter().getItemCount() == 0);
        waitUntil("the call deleted on the server", () -> ask(me, "message.get", Map.of("channelId", danChat)).toString().contains("\"deleted\""));
    }

    private static List<View> rows(CallHistoryActivity history) {
        return findAll(history.historyContainer, View.class).stream().filter(View::isLongClickable).collect(Collectors.toList());
    }
}
