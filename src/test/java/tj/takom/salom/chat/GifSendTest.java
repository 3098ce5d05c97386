package tj.takom.salom.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;

import tj.takom.salom.activities.chat.ChatActivity;
import unnamed.EmojiPopup2;
import unnamed.NotificationCenter;

/** A GIF tapped in the emoji popup's GIF tab, from Tenor's answer, reaches the other user as a GIF message (type 11) with its links. */
public class GifSendTest extends ChatScreenTest {

    @Test
    public void gifFromTheGifTab() throws Exception {
        signInBoth();
        String cid = chatFromB("DM", "hi");
        ChatActivity chat = open(cid);
        EmojiPopup2 popup = chat.chatEnterView.gifPopup;
        chat.chatEnterView.emojiButton.performClick();
        // the soft keyboard the tap asks for takes 200 px of the screen; the popup takes its place
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(270);
        chat.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        ShadowLooper.idleMainLooper();

        // offline while the tab opens, so nothing goes to Tenor (not reachable here); its answer comes as ApiRequests posts it
        ConnectivityManager net = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        popup.gifButton.performClick();
        ShadowLooper.idleMainLooper();
        String files = server.filesUrl();
        String tenor = "{\"next\":\"1\",\"results\":[{\"id\":\"7\",\"tags\":[],\"url\":\"" + files + "page7\",\"media\":[{"
                + "\"tinygif\":{\"dims\":[220,124],\"preview\":\"" + files + "still7\",\"size\":5200,\"url\":\"" + files + "gif7\"},"
                + "\"tinymp4\":{\"dims\":[220,124],\"preview\":\"" + files + "still7\",\"size\":3100,\"url\":\"" + files + "mp47\"}}]}]}";
        NotificationCenter.getInstance().postNotification(NotificationCenter.tenorResponse, Boolean.TRUE, Boolean.FALSE, new JSONObject(tenor));
        ShadowLooper.idleMainLooper();
        shadowOf(net).setActiveNetworkInfo(online);

        RecyclerView grid = findAll(popup.pagerAdapter.gifLayout, RecyclerView.class).get(0);
        assertEquals(1, grid.getChildCount());
        grid.getChildAt(0).performClick();

        waitUntil("a GIF message", () -> last(cid).get("type").getAsInt() == 11);
        JsonObject gif = last(cid).getAsJsonObject("media").getAsJsonObject("gif");
        assertEquals(files + "mp47", gif.get("externalUrl").getAsString());
        assertEquals(files + "gif7", gif.get("externalGifUrl").getAsString());
        assertEquals(files + "still7", gif.get("externalThumbUrl").getAsString());
        assertEquals(3100, gif.get("size").getAsInt());
    }
}
