package tj.takom.salom.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tj.takom.salom.R;
import tj.takom.salom.ServerTest;
import tj.takom.salom.activities.PhotosActivity;
import tj.takom.salom.activities.TamosActivity;
import tj.takom.salom.activities.chat.ChatActivity;
import unnamed.ChatManager;

/** Media in a chat: sending a photo and a voice message, seeing and playing them, the photo viewer. */
public class ChatMediaTest extends ServerTest {
    String cid;

    /** Signs in, lets the second user b open a direct chat, and opens it; returns the chat screen. */
    ChatActivity openChat(String national, Client b) throws Exception {
        TamosActivity home = Robolectric.buildActivity(TamosActivity.class, signInByCode(national, "+1" + national)).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        waitUntil("the WebSocket", () -> tj.takom.salom.protocol.WebSocketClient.connected);
        cid = b.call("channel.create", Map.of("channelType", "DM", "recipients", List.of(ChatManager.getAccountId()))).get("id").getAsString();
        b.call("message.new", Map.of("channelId", cid, "type", 1, "body", "hi"));
        waitUntil("the chat", () -> ChatManager.getInstance().getChannelById(cid) != null);
        ChatActivity.start(home, ChatManager.getInstance().getChannelById(cid).getId(), ChatActivity.actionOpenChat);
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    static JsonArray messages(Client c, String cid) throws InterruptedException {
        return c.call("message.get", Map.of("channelId", cid)).getAsJsonArray("messages");
    }

    @Test
    public void photoFromGalleryIsUploadedSentAndShown() throws Exception {
        Client b = new Client("+12025550172");
        ChatActivity chat = openChat("2025550171", b);
        chat.chatEnterView.attachButton.performClick();
        findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class).stream()
                .filter(v -> chat.getString(R.string.gallery).contentEquals(v.getText())).findFirst().get().performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(PhotosActivity.class.getName(), pick.intent.getComponent().getClassName());
        String png = AvatarTest.png("photo.png");
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("RETRUN_EXTRA_NAME", new ArrayList<>(List.of(png))));
        waitUntil("B gets the photo", () -> {
            try {
                return messages(b, cid).size() == 2;
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        JsonObject image = messages(b, cid).get(1).getAsJsonObject().getAsJsonObject("media").getAsJsonObject("image");
        assertEquals(40, image.get("w").getAsInt());
        byte[] file = AvatarTest.download(image.get("fileId").getAsString());
        assertEquals(30, BitmapFactory.decodeByteArray(file, 0, file.length).getHeight());
    }
}
