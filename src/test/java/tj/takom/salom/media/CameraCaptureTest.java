package tj.takom.salom.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;

import tj.takom.salom.R;
import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.chat.ChatScreenTest;

/** A photo and a video taken with the camera from the chat's attach sheet are uploaded and reach Bob as photo and video messages. */
public class CameraCaptureTest extends ChatScreenTest {

    /** Picks the attach sheet item with this label; returns the camera intent the chat started for a result. */
    static ShadowActivity.IntentForResult capture(ChatActivity chat, int label, String action) {
        chat.chatEnterView.attachButton.performClick();
        findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class).stream()
                .filter(v -> chat.getString(label).contentEquals(v.getText())).findFirst().get().performClick();
        ShadowActivity.IntentForResult started;
        while (!action.equals((started = shadowOf(chat).getNextStartedActivityForResult()).intent.getAction())) {
        }
        return started;
    }

    @Test
    public void photoAndVideoFromCameraAreSent() throws Exception {
        signInBoth();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        String cid = chatFromB("DM", "hi");
        ChatActivity chat = open(cid);

        ShadowActivity.IntentForResult capture = capture(chat, R.string.camera, MediaStore.ACTION_IMAGE_CAPTURE);
        assertEquals(6, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        Bitmap photo = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        try (OutputStream out = chat.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(chat).receiveResult(capture.intent, Activity.RESULT_OK, null);

        waitUntil("Bob gets the photo", () -> last(cid).get("type").getAsInt() == 2);
        JsonObject image = last(cid).getAsJsonObject("media").getAsJsonObject("image");
        assertEquals(48, image.get("w").getAsInt());
        byte[] file = AvatarTest.download(image.get("fileId").getAsString());
        assertEquals(32, BitmapFactory.decodeByteArray(file, 0, file.length).getHeight());

        capture = capture(chat, R.string.video, MediaStore.ACTION_VIDEO_CAPTURE);
        assertEquals(2, capture.requestCode);
        try (OutputStream out = chat.getContentResolver().openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class))) {
            out.write(new byte[1234]);
        }
        shadowOf(chat).receiveResult(capture.intent, Activity.RESULT_OK, null);
        waitUntil("Bob gets the video", () -> last(cid).get("type").getAsInt() == 3);
        assertEquals(1234, AvatarTest.download(last(cid).getAsJsonObject("media").getAsJsonObject("video").get("fileId").getAsString()).length);
    }
}
