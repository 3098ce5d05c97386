package tj.takom.salom.settings;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import tj.takom.salom.ServerTest;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.widgets.rows.RowPassCode;
import unnamed.AccountStore;

/** Base of the settings job tests: a signed-in account whose socket is connected. */
public abstract class SignedInTest extends ServerTest {

    /** Signs in with +1 202 555 and these four digits, connects the socket as the main screen does and waits for the profile. */
    public static void signIn(String last4) {
        // A socket an earlier test of the class left open speaks for that test's account; signing in anew keeps it.
        WebSocketClient.getInstance().disconnect(0, "another account signs in", false);
        signInByCode("202555" + last4, "+1202555" + last4);
        WebSocketClient.getInstance().wsCreateDelayed(0);
        waitUntil("the socket", () -> WebSocketClient.connected);
        // The account's profile (its main phone) comes in after connecting; screens such as card payment need it.
        waitUntil("the account's profile", () -> AccountStore.getInstance().getMainPhone() != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Like waitUntil, but the app's timers run too: the main looper's clock moves on 100 ms a round. */
    public static void waitRunning(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Taps the option with this text in the picker sheet shown last. */
    public static void pickOption(String text) {
        Supplier<Optional<TextView>> option = () -> findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class).stream()
                .filter(t -> t.getText().toString().equals(text)).findFirst();
        waitUntil("the option " + text, () -> option.get().isPresent());
        option.get().get().performClick();
    }

    /** Presses the keypad keys of the digits, as a user types a PIN. */
    public static void typePin(View keypad, String pin) {
        for (char c : pin.toCharArray()) {
            findAll(keypad, RowPassCode.class).stream().filter(k -> k.titleView.getText().toString().equals(String.valueOf(c)))
                    .findFirst().get().performClick();
        }
    }
}
