package tj.takom.salom.settings;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Optional;
import java.util.function.Supplier;

import tj.takom.salom.ServerTest;
import tj.takom.salom.protocol.WebSocketClient;

/** Base of the settings job tests: a signed-in account whose socket is connected. */
public abstract class SignedInTest extends ServerTest {

    /** Signs in with +1 202 555 and these four digits, connects the socket as the main screen does. */
    public static void signIn(String last4) {
        signInByCode("202555" + last4, "+1202555" + last4);
        WebSocketClient.getInstance().wsCreateDelayed(0);
        waitUntil("the socket", () -> WebSocketClient.connected);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Taps the option with this text in the picker sheet shown last. */
    public static void pickOption(String text) {
        Supplier<Optional<TextView>> option = () -> findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class).stream()
                .filter(t -> t.getText().toString().equals(text)).findFirst();
        waitUntil("the option " + text, () -> option.get().isPresent());
        option.get().get().performClick();
    }
}
