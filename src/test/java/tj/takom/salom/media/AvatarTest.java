package tj.takom.salom.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tj.takom.salom.R;
import tj.takom.salom.ServerTest;
import tj.takom.salom.activities.PhotosActivity;
import tj.takom.salom.activities.TamosActivity;
import tj.takom.salom.activities.chat.EditChatDetailsActivity;
import tj.takom.salom.activities.settings.EditAccountActivity;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.utils.imagecropper.CropImageActivity;
import unnamed.ChatManager;

/** Setting an avatar or a group photo: a picked image is cropped, uploaded to the files URL and set. */
public class AvatarTest extends ServerTest {

    /** A small PNG in the app's cache dir, as the gallery would hand it over. */
    static String png(String name) throws Exception {
        return png(name, 40, 30);
    }

    /** The same, w by h pixels. */
    static String png(String name, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /** Runs the crop screen the caller started, presses Done and hands its result back. */
    static void crop(Activity caller) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), started.intent.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        waitUntil("the image in the cropper", () -> crop.cropImageView.bitmap != null);
        findAll(crop.getWindow().getDecorView(), android.widget.Button.class).get(1).performClick();
        waitUntil("the crop", crop::isFinishing);
        shadowOf(caller).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    static byte[] download(String fileId) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.filesUrl() + fileId)).build(),
                HttpResponse.BodyHandlers.ofByteArray()).body();
    }

    /** Signs A in, as the user of the app, and returns the main screen. */
    static TamosActivity signIn() {
        TamosActivity home = Robolectric.buildActivity(TamosActivity.class, signInByCode("2025550161", "+12025550161")).setup().get();
        waitUntil("the WebSocket", () -> WebSocketClient.connected);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return home;
    }

    /** Picks Gallery in the photo options the screen shows, hands it a PNG and crops it. */
    static void pickAndCrop(Activity screen) throws Exception {
        RecyclerView options = findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class).get(0);
        waitUntil("the options", () -> options.getChildCount() == options.getAdapter().getItemCount());
        options.getChildAt(1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PhotosActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>(List.of(png("pick.png")));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("RETRUN_EXTRA_NAME", picked));
        crop(screen);
    }

    @Test
    public void avatarFromGalleryIsCroppedUploadedAndSet() throws Exception {
        signIn();
        EditAccountActivity edit = Robolectric.buildActivity(EditAccountActivity.class).setup().get();
        edit.avatarView.performClick();
        pickAndCrop(edit);
        waitUntil("the avatar saved", () -> edit.getString(R.string.avatar_updated).equals(ShadowToast.getTextOfLatestToast()));
        Client self = new Client("+12025550161");
        String avatar = self.call("account.get.profile", Map.of()).getAsJsonObject("profile").get("avatar").getAsString();
        self.close();
        assertArrayEquals(Files.readAllBytes(new File(edit.avatarPath).toPath()), download(avatar));
    }

    @Test
    public void groupPhotoFromGalleryIsCroppedUploadedAndSet() throws Exception {
        TamosActivity home = signIn();
        Client b = new Client("+12025550162");
        String cid = b.call("channel.create", Map.of("channelType", "Group", "title", "Team", "recipients", List.of(ChatManager.getAccountId()))).get("id").getAsString();
        b.call("channel.update", Map.of("id", cid, "recipientsChangeRole", Map.of(ChatManager.getAccountId(), "@administrator")));
        waitUntil("the group", () -> ChatManager.getInstance().getChannelById(cid) != null);
        EditChatDetailsActivity.start4(home, ChatManager.getInstance().getChannelById(cid).getId());
        EditChatDetailsActivity edit = Robolectric.buildActivity(EditChatDetailsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        edit.cameraButton.performClick();
        pickAndCrop(edit);
        waitUntil("the icon saved", () -> edit.getString(R.string.icon_changed).equals(ShadowToast.getTextOfLatestToast()));
        String icon = b.call("channel.get", Map.of("channelIds", List.of(cid))).getAsJsonArray("channels").get(0).getAsJsonObject().get("icon").getAsString();
        assertArrayEquals(Files.readAllBytes(new File(edit.uploadPath).toPath()), download(icon));
    }
}
