package tj.takom.salom.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import tj.takom.salom.R;
import tj.takom.salom.activities.settings.CallSettingsActivity;
import tj.takom.salom.activities.settings.VoiceMailActivity;
import tj.takom.salom.widgets.rows.RowSettingsItem;
import tj.takom.salom.widgets.rows.RowVoiceMail;

/** Call settings and voicemail greetings: the card shows when the server has greetings; a greeting is made current, recorded, deleted. */
public class CallSettingsTest extends SignedInTest {
    static final String PHONE = "+12025550201";

    static List<RowVoiceMail> rows(VoiceMailActivity vm) {
        return findAll(vm.getWindow().getDecorView(), RowVoiceMail.class);
    }

    /** The greeting with this name, as shown. */
    static RowVoiceMail row(VoiceMailActivity vm, String name) {
        return rows(vm).stream().filter(r -> name.contentEquals(r.text.getText())).findFirst().orElse(null);
    }

    @Test
    public void voicemailCardAndGreetingChoice() throws Exception {
        signIn("0201");
        CallSettingsActivity calls = Robolectric.buildActivity(CallSettingsActivity.class).setup().get();
        waitUntil("the voicemail card", () -> calls.voiceMailCard.getVisibility() == View.VISIBLE);
        // an account that is not identified gets the "need identification" notice
        findAll(calls.voiceMailCard, RowSettingsItem.class).get(0).performClick();
        assertTrue(dialogShows(calls.getString(R.string.need_zet)));

        VoiceMailActivity vm = Robolectric.buildActivity(VoiceMailActivity.class).setup().get();
        waitUntil("the default greeting", () -> row(vm, "Default") != null);
        row(vm, "Default").content.performClick();
        waitUntil("Default current", () -> row(vm, "Default") != null && row(vm, "Default").checkIcon.getVisibility() == View.VISIBLE);
        assertEquals("default", new Client(PHONE).call("call.vm.get", Map.of()).get("currentGreetingId").getAsString());
    }

    @Test
    public void greetingRecordedUploadedAndDeleted() throws Exception {
        signIn("0202");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 1; i < size; i += 2) {
                    data[offset + i] = (byte) (i % 64 < 32 ? 40 : -40);
                }
                try {
                    Thread.sleep(size / 88);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        VoiceMailActivity vm = Robolectric.buildActivity(VoiceMailActivity.class).setup().get();
        waitUntil("the greetings", () -> row(vm, "Default") != null);
        // a take stopped at once is too short: it is dropped with the shortest length told
        vm.recordButton.performClick();
        vm.recordButton.performClick();
        assertTrue(dialogShows(String.format(vm.getString(R.string.min_duration), vm.minDuration)));
        vm.recordButton.performClick();
        waitUntil("the shortest greeting recorded", () -> vm.recording && System.currentTimeMillis() - vm.recordStartTime > vm.minDuration * 1000L);
        vm.recordButton.performClick();
        findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).get(0).setText("Hello");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the new greeting listed from the server", () -> row(vm, "Hello") != null);

        row(vm, "Hello").content.performLongClick();
        pickOption(vm.getString(R.string.delete));
        waitUntil("the greeting gone", () -> row(vm, "Hello") == null && !vm.customGreetingsCard.isShown());
    }
}
