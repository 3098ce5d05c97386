package tj.takom.salom.media;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import tj.takom.salom.activities.ContactDetailsActivity;
import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.activities.chat.ChatMediaActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.chat.ChatScreenTest;
import tj.takom.salom.widgets.chat.ChatMessageView;
import tj.takom.salom.widgets.rows.RowFileItem;
import unnamed.ChannelMediaFragment;

/** Browsing a chat's media: the files and contacts tabs list what Bob sent, opened from the chat's menu and from his details. */
public class ChatMediaBrowseTest extends ChatScreenTest {

    /** Starts the screen of this class once from has started it. */
    static <T extends Activity> T opened(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** Shows the tab at this position and returns the texts on its rows. */
    static List<String> tab(ChatMediaActivity media, int position) {
        findAll(media.getWindow().getDecorView(), ViewPager.class).get(0).setCurrentItem(position);
        ShadowLooper.idleMainLooper();
        ChannelMediaFragment tab = media.getSupportFragmentManager().getFragments().stream().map(f -> (ChannelMediaFragment) f)
                .filter(f -> f.channelType == new int[]{2, 9, 5, 7}[position]).findFirst().get();
        return findAll(tab.recyclerView, TextView.class).stream().map(t -> t.getText().toString()).collect(Collectors.toList());
    }

    @Test
    public void filesAndContactsTabsListWhatWasSent() throws Exception {
        signInBoth();
        String cid = chatFromB("DM", "hi");
        b.call("message.new", Map.of("channelId", cid, "type", 9, "media", Map.of("file",
                Map.of("fileId", "f1", "fileName", "notes.txt", "size", 10, "mimeType", "text/plain"))));
        b.call("message.new", Map.of("channelId", cid, "type", 7, "media", Map.of("contact",
                Map.of("phoneNumber", "+12025550188", "firstName", "Ann"))));
        ChatActivity chat = open(cid);
        waitUntil("the file and the contact in the chat", () -> findAll(chat.recyclerView, ChatMessageView.class).stream()
                .filter(v -> v.message != null && v.message.isValid() && (v.message.getType() == 9 || v.message.getType() == 7)).count() == 2);
        shadowOf(home).clearNextStartedActivities();

        shadowOf(chat).clickMenuItem(chat.MENU_CHAT_MEDIA);
        ChatMediaActivity media = opened(chat, ChatMediaActivity.class);
        assertTrue(tab(media, 1).contains("notes.txt"));
        assertTrue(tab(media, 3).contains("Ann"));

        chat.actionBarRow.performClick();
        ContactDetailsActivity bob = opened(chat, ContactDetailsActivity.class);
        waitUntil("Bob's chat on his details", () -> bob.chat != null);
        bob.mediaLabel.performClick();
        assertTrue(tab(opened(bob, ChatMediaActivity.class), 3).containsAll(List.of("Ann", "+1 202-555-0188")));
    }

    /** A voice message on the audio tab opens in a player when tapped, once the app has its file. */
    @Test
    public void audioTabOpensAVoiceMessage() throws Exception {
        signInBoth();
        String cid = chatFromB("DM", "hi");
        String fileId = JsonParser.parseString(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.filesUrl()))
                .header("Authorization", "Bearer " + AppController.getInstance().getJwt()).POST(HttpRequest.BodyPublishers.ofString("OggS voice")).build(),
                HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject().get("fileId").getAsString();
        b.call("message.new", Map.of("channelId", cid, "type", 5, "media", Map.of("voice",
                Map.of("fileId", fileId, "duration", 1, "size", 10, "mimeType", "audio/ogg"))));
        ChatActivity chat = open(cid);
        waitUntil("the voice file", () -> ChatMediaTest.row(chat, 5) != null && ChatMediaTest.row(chat, 5).message.getAttachment().getLocalPath() != null);
        shadowOf(home).clearNextStartedActivities();

        shadowOf(chat).clickMenuItem(chat.MENU_CHAT_MEDIA);
        ChatMediaActivity media = opened(chat, ChatMediaActivity.class);
        tab(media, 2);
        findAll(media.getWindow().getDecorView(), RowFileItem.class).get(0).performClick();
        Intent play = shadowOf(media).getNextStartedActivity();
        assertTrue("the voice message is opened", play != null && Intent.ACTION_VIEW.equals(play.getAction()) && "audio/ogg".equals(play.getType()));
    }
}
