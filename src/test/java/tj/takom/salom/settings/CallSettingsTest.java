package tj.takom.salom.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

import tj.takom.salom.R;
import tj.takom.salom.activities.settings.CallSettingsActivity;
import tj.takom.salom.activities.settings.VoiceMailActivity;
import tj.takom.salom.widgets.rows.RowSettingsItem;
import tj.takom.salom.widgets.rows.RowVoiceMail;

/** Call settings and voicemail greetings: the card shows when the server has greetings; a greeting is made current. */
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
}
