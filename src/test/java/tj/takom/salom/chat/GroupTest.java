package tj.takom.salom.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.activities.chat.CreateChannelActivity;

/** Creating a group and a channel from the main screen's menu, and opening them. */
public class GroupTest extends ChatScreenTest {

    /** Fills in the name on CreateChannelActivity started as the main screen does and presses Next. */
    CreateChannelActivity create(String type, ArrayList<String> ids, String name) {
        CreateChannelActivity.start(home, type, ids);
        CreateChannelActivity screen = Robolectric.buildActivity(CreateChannelActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        screen.nameInput.setText(name);
        shadowOf(screen).clickMenuItem(screen.nextItemId);
        return screen;
    }

    /** The channel of this title as B sees it on the server. */
    JsonObject onServer(String title) throws Exception {
        for (var c : b.call("channel.get.all", Map.of()).getAsJsonArray("channels")) {
            if (title.equals(c.getAsJsonObject().get("title").getAsString())) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    ChatActivity opened(Activity from) {
        waitUntil("the chat opens", from::isFinishing);
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void createGroupAndChannel() throws Exception {
        signInBoth();
        CreateChannelActivity group = create("Group", new ArrayList<>(List.of(bId)), "Team");
        ChatActivity chat = opened(group);
        assertEquals("Group", chat.chat.getType());
        JsonObject team = onServer("Team");
        assertEquals("Group", team.get("channelType").getAsString());
        assertTrue(team.getAsJsonObject("recipients").has(bId));

        CreateChannelActivity channel = create("Broadcast", null, "News");
        shadowOf(channel).receiveResult(shadowOf(channel).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("RESULT_EXTRA_ACCOUNTIDS", new ArrayList<>(List.of(bId))));
        assertEquals("Broadcast", opened(channel).chat.getType());
        assertEquals("@subscriber", onServer("News").getAsJsonObject("recipients").getAsJsonObject(bId).get("role").getAsString());
    }
}
