package tj.takom.salom.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.realm.Sort;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import app.utils.widgets.gallery.ZoomImageView;
import tj.takom.salom.R;
import tj.takom.salom.ServerTest;
import tj.takom.salom.activities.PhotoViewerActivity;
import tj.takom.salom.activities.PhotosActivity;
import tj.takom.salom.activities.TamosActivity;
import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.app.AppMediaController;
import tj.takom.salom.widgets.chat.ChatMessageView;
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

    /** The newest message of this type in the chat, as B reads it from the server, or null. */
    static JsonObject last(Client b, String cid, int type) {
        try {
            JsonArray all = b.call("message.get", Map.of("channelId", cid)).getAsJsonArray("messages");
            JsonObject m = all.get(all.size() - 1).getAsJsonObject();
            return m.get("type").getAsInt() == type ? m : null;
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void photoFromGalleryIsUploadedSentAndShown() throws Exception {
        Client b = new Client("+12025550172");
        ChatActivity chat = openChat("2025550171", b);
        sendFromGallery(chat, AvatarTest.png("photo.png"));
        waitUntil("B gets the photo", () -> last(b, cid, 2) != null);
        JsonObject image = last(b, cid, 2).getAsJsonObject("media").getAsJsonObject("image");
        assertEquals(40, image.get("w").getAsInt());
        byte[] file = AvatarTest.download(image.get("fileId").getAsString());
        assertEquals(30, BitmapFactory.decodeByteArray(file, 0, file.length).getHeight());

        b.call("message.new", Map.of("channelId", cid, "type", 2, "media", Map.of("image", image)));
        waitUntil("B's photo drawn", () -> row(chat, 2) != null && row(chat, 2).mediaImage.imageView.getDrawable() != null);
        row(chat, 2).bubbleLayout.performClick();
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, started(chat, PhotoViewerActivity.class)).setup().get();
        waitUntil("the photo full screen", () -> findAll(viewer.pager, ZoomImageView.class).stream().anyMatch(v -> v.getDrawable() instanceof BitmapDrawable));

        // a photo larger than the chat's preview is kept with a preview of 90 pixels at most
        sendFromGallery(chat, AvatarTest.png("large.png", 400, 300));
        waitUntil("B gets the large photo", () -> last(b, cid, 2) != null && last(b, cid, 2).getAsJsonObject("media").getAsJsonObject("image").get("w").getAsInt() == 400);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(ChatManager.getInstance().getChannelById(cid).getMessages().where().equalTo("type", 2)
                .sort("timeStamp", Sort.DESCENDING).findFirst().getMedia().getThumbnailPath(), bounds);
        assertTrue(bounds.outWidth + " wide", bounds.outWidth > 0 && bounds.outWidth <= 90);
    }

    /** Picks the photo at this path in the gallery the chat's attach menu opens. */
    static void sendFromGallery(ChatActivity chat, String path) {
        chat.chatEnterView.attachButton.performClick();
        findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class).stream()
                .filter(v -> chat.getString(R.string.gallery).contentEquals(v.getText())).findFirst().get().performClick();
        Intent pick = started(chat, PhotosActivity.class);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("RETRUN_EXTRA_NAME", new ArrayList<>(List.of(path))));
    }

    @Test
    public void voiceMessageIsRecordedSentAndPlayed() throws Exception {
        Client b = new Client("+12025550172");
        ChatActivity chat = openChat("2025550171", b);
        View mic = chat.chatEnterView.micButton;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    data[offset + i + 1] = (byte) (i % 64 < 32 ? 40 : -40);
                }
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        waitUntil("recording", () -> AppMediaController.getInstance().recordLevels.size() > 2);
        File cancelled = AppMediaController.getInstance().recordFile;
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_MOVE, -2000, 5, 0));
        assertFalse("sliding left discards the recording", cancelled.exists());
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, -2000, 5, 0));

        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        waitUntil("recording", () -> AppMediaController.getInstance().recordLevels.size() > 2);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        waitUntil("B gets the voice message", () -> last(b, cid, 5) != null);
        JsonObject voice = last(b, cid, 5).getAsJsonObject("media").getAsJsonObject("voice");
        byte[] wav = AvatarTest.download(voice.get("fileId").getAsString());
        assertEquals("RIFF", new String(wav, 0, 4));
        assertNotEquals("a tone leaves a waveform", 0, Base64.getDecoder().decode(voice.get("waveform").getAsString())[3]);

        b.call("message.new", Map.of("channelId", cid, "type", 5, "media", Map.of("voice", voice)));
        waitUntil("the voice message from B", () -> row(chat, 5) != null);
        waitUntil("the download", () -> row(chat, 5).playIcon.getVisibility() == View.VISIBLE);
        ChatMessageView row = row(chat, 5);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(row.message.getAttachment().getLocalPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        row.playIcon.performClick();
        assertTrue(AppMediaController.getInstance().isPlaying(row.message.getLocalId()));
        assertTrue(AppMediaController.getInstance().player.isPlaying());
    }

    /** A voice message whose waveform has only a few samples is shown in the chat. */
    @Test
    public void voiceMessageWithAShortWaveformIsShown() throws Exception {
        Client b = new Client("+12025550172");
        ChatActivity chat = openChat("2025550171", b);
        b.call("message.new", Map.of("channelId", cid, "type", 5, "media", Map.of("voice",
                Map.of("fileId", "v1", "duration", 1, "mimeType", "audio/ogg", "waveform", "AQID"))));
        waitUntil("the voice message from B", () -> row(chat, 5) != null);
        assertEquals(View.VISIBLE, row(chat, 5).waveform.getVisibility());
    }

    /** The row of B's message of this type in the chat, once it is there. */
    static ChatMessageView row(ChatActivity chat, int type) {
        return findAll(chat.recyclerView, ChatMessageView.class).stream().filter(v -> v.message != null && v.message.isValid()
                && v.message.getType() == type && !v.message.getAuthor().getAccountId().equals(ChatManager.getAccountId())).findFirst().orElse(null);
    }
}
