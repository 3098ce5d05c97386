package tj.takom.salom.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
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
import tj.takom.salom.activities.PhotosActivity;
import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.chat.ChatScreenTest;

/**
 * A photo and a video taken with the camera from the chat's attach sheet are uploaded and reach Bob as photo and video
 * messages, once the user allows the camera and storage permissions the chat asks for.
 */
public class CameraCaptureTest extends ChatScreenTest {

    /** Picks the attach sheet item with this label. */
    static void attach(ChatActivity chat, int label) {
        chat.chatEnterView.attachButton.performClick();
        findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class).stream()
                .filter(v -> chat.getString(label).contentEquals(v.getText())).findFirst().get().performClick();
    }

    /**
     * Answers the permission request the chat made last, which must be this one, as the system does when the user
     * allows it: since Android 13 it refuses the storage permissions to an app that targets 33 or higher.
     */
    static void allow(ChatActivity chat, String permission, int requestCode) {
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(requestCode, asked.requestCode);
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertArrayEquals(new String[]{permission}, names);
        boolean granted = !permission.endsWith("_EXTERNAL_STORAGE") || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || chat.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.TIRAMISU;
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        shadowOf(chat).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    /** Returns what the chat started for a result, checking it started it once. */
    static ShadowActivity.IntentForResult startedOnce(ChatActivity chat) {
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertNotNull("nothing started", started);
        assertNull("started twice", shadowOf(chat).getNextStartedActivityForResult());
        return started;
    }

    @Test
    public void photoAndVideoFromCameraAreSent() throws Exception {
        signInBoth();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        String cid = chatFromB("DM", "hi");
        ChatActivity chat = open(cid);
        shadowOf(chat).clearNextStartedActivities();

        // The gallery asks to read storage first (sending a capture reads it too); allowed, its picker opens.
        attach(chat, R.string.gallery);
        allow(chat, Manifest.permission.READ_EXTERNAL_STORAGE, 66);
        assertEquals(PhotosActivity.class.getName(), startedOnce(chat).intent.getComponent().getClassName());

        attach(chat, R.string.camera);
        allow(chat, Manifest.permission.CAMERA, 77);
        allow(chat, Manifest.permission.WRITE_EXTERNAL_STORAGE, 333);
        // The storage answer (333) starts nothing; the user taps Camera again.
        attach(chat, R.string.camera);
        ShadowActivity.IntentForResult capture = startedOnce(chat);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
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

        attach(chat, R.string.video);
        capture = startedOnce(chat);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        assertEquals(2, capture.requestCode);
        try (OutputStream out = chat.getContentResolver().openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class))) {
            out.write(new byte[1234]);
        }
        shadowOf(chat).receiveResult(capture.intent, Activity.RESULT_OK, null);
        waitUntil("Bob gets the video", () -> last(cid).get("type").getAsInt() == 3);
        assertEquals(1234, AvatarTest.download(last(cid).getAsJsonObject("media").getAsJsonObject("video").get("fileId").getAsString()).length);
    }
}
