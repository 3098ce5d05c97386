package tj.takom.salom.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import tj.takom.salom.R;
import tj.takom.salom.activities.DialpadActivity;
import tj.takom.salom.activities.TamosActivity;
import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.widgets.dialpad.DialpadKeyButton;
import unnamed.DialpadFragment;

/** The dialpad: keys type the number, the contacts holding it are listed while dialling, delete takes the last digit back,
 * and "create chat" opens a chat with it. */
public class DialpadTest extends AppUser {

    @Test
    public void typedNumberFindsContactAndOpensChatWithIt() throws Exception {
        Client bob = new Client(BOB);
        TamosActivity main = signedInWithContacts();
        DialpadActivity.startDialpad(main, "ACTION_OPEN", null);
        DialpadActivity pad = Robolectric.buildActivity(DialpadActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        DialpadFragment f = (DialpadFragment) pad.getSupportFragmentManager().findFragmentByTag("DialpadFragment");
        int[] keys = {R.id.one, R.id.two, R.id.zero, R.id.two, R.id.five, R.id.five, R.id.five, R.id.zero, R.id.one, R.id.seven, R.id.seven, R.id.nine};
        for (int key : keys) {
            DialpadKeyButton button = f.getView().findViewById(key);
            button.setPressed(true);
            button.setPressed(false);
        }
        waitUntil("the typed number", () -> f.digits.getText().toString().replaceAll("\\D", "").equals("120255501779"));
        f.getView().findViewById(R.id.deleteButton).performClick();
        assertEquals("12025550177", f.digits.getText().toString().replaceAll("\\D", ""));
        waitUntil("Bob found by the number", () -> findAll(pad.searchFragment.list, TextView.class).size() == 1
                && findAll(pad.searchFragment.list, TextView.class).get(0).getText().toString().startsWith("Bob Brown"));
        f.getView().findViewById(R.id.createChat).performClick();
        opened(pad, ChatActivity.class);
        bob.close();
    }
}
