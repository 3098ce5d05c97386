package tj.takom.salom.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import tj.takom.salom.R;
import tj.takom.salom.activities.SelectContactActivity;
import tj.takom.salom.activities.SelectFileActivity;
import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.activities.chat.MapActivity;

/** A file, a contact and a location sent from the chat's attach sheet reach the server with their type. */
public class ChatAttachTest extends ChatScreenTest {
    ChatActivity chat;
    String cid;

    /** Picks the attach sheet item with this label; returns the picker the chat started, checking its screen. */
    ShadowActivity.IntentForResult attach(int label, Class<?> picker) {
        chat.chatEnterView.attachButton.performClick();
        findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class).stream()
                .filter(v -> chat.getString(label).contentEquals(v.getText())).findFirst().get().performClick();
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** Waits for the last server message of this type and returns its media part of that name. */
    JsonObject sent(int type, String media) {
        waitUntil("a message of type " + type, () -> last(cid).get("type").getAsInt() == type);
        return last(cid).getAsJsonObject("media").getAsJsonObject(media);
    }

    @Test
    public void fileContactAndLocation() throws Exception {
        signInBoth();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        cid = chatFromB("DM", "hi");
        chat = open(cid);
        shadowOf(home).clearNextStartedActivities();

        Files.writeString(new File(Environment.getExternalStorageDirectory(), "notes.txt").toPath(), "some notes");
        ShadowActivity.IntentForResult pick = attach(R.string.file, SelectFileActivity.class);
        SelectFileActivity files = Robolectric.buildActivity(SelectFileActivity.class, pick.intent).setup().get();
        findAll(files.list, TextView.class).stream().filter(v -> "notes.txt".contentEquals(v.getText())).findFirst().get().performClick();
        shadowOf(files).clickMenuItem(1);
        shadowOf(chat).receiveResult(pick.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        JsonObject file = sent(9, "file");
        assertEquals("notes.txt", file.get("fileName").getAsString());
        assertEquals(10, file.get("size").getAsInt());

        pick = attach(R.string.contact, SelectContactActivity.class);
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_EXTRA_FULLNAME", "Ann").putExtra("RESULT_EXTRA_NUMBER", "+12025550188"));
        assertEquals("+12025550188", sent(7, "contact").get("phoneNumber").getAsString());

        pick = attach(R.string.location, MapActivity.class);
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("lat", 38.5).putExtra("lng", 68.75).putExtra("address", "Main St 1"));
        JsonObject location = sent(6, "location");
        assertEquals(38.5, location.get("latitude").getAsDouble(), 0);
        assertEquals("Main St 1", location.get("label").getAsString());
    }
}
