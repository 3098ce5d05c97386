package tj.takom.salom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import tj.takom.salom.activities.LoginActivity;
import tj.takom.salom.activities.SignInActivity;
import tj.takom.salom.activities.StartScreenActivity;
import tj.takom.salom.activities.TamosActivity;
import tj.takom.salom.app.AppController;

/** Sign-in by phone and SMS code or password against the stand-in server, and the sign-out when the session ends. */
public class SignInTest extends ServerTest {

    @Test
    public void signInByCodeOpensMainScreen() {
        assertFalse(AppController.getInstance().isLoggedIn());
        Intent next = signInByCode("2025550101", "+12025550101");
        assertEquals(TamosActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppController.getInstance().isLoggedIn());
        assertTrue(AppController.getInstance().getJwt().length() > 0);
    }

    /** Opened once signed in, the sign-in screen hands on to the main screen and sets up nothing more. */
    @Test
    public void signInScreenOpenedSignedInOnlyHandsOn() {
        signInByCode("2025550104", "+12025550104");
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        assertEquals(new ComponentName(login, TamosActivity.class), shadowOf(login).getNextStartedActivity().getComponent());
        assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void wrongCodeAsksAgainAndResentCodeSignsIn() {
        LoginActivity login = openCodePane("2025550103", "+12025550103");
        String code = server.lastCode("+12025550103");
        login.codeInput.setText(code.equals("00000") ? "11111" : "00000");
        shadowOf(login).clickMenuItem(101);
        waitUntil("the wrong-code dialog", () -> dialogShows(login.getString(R.string.validate_action_code_wrong)));
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(login.isFinishing());

        login.resendView.performClick();
        assertFalse("resend before the countdown", login.progressDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(login.resendView.isEnabled());
        login.resendView.performClick();
        waitUntil("the countdown again", () -> !login.resendView.isEnabled());
        login.codeInput.setText(server.lastCode("+12025550103"));
        shadowOf(login).clickMenuItem(101);
        waitUntil("sign-in", login::isFinishing);
        assertTrue(AppController.getInstance().isLoggedIn());
    }

    @Test
    public void signInByPasswordOpensMainScreenOnlyWithTheRightPassword() throws Exception {
        Client owner = new Client("+12025550102");
        owner.call("account.set.password", Map.of("password", "secret77"));
        owner.close();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        findAll(login.getWindow().getDecorView(), Button.class).stream()
                .filter(b -> login.getString(R.string.change_login_mode).contentEquals(b.getText())).findFirst().get().performClick();
        RecyclerView modes = findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class).get(0);
        waitUntil("the login modes", () -> modes.getChildCount() > 0);
        modes.getChildAt(0).performClick();
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();

        signIn.accountInput.setText("2025550102");
        signIn.passwordInput.setText("secret78");
        shadowOf(signIn).clickMenuItem(101);
        waitUntil("the wrong-password dialog", () -> dialogShows(signIn.getString(R.string.wrong_log_pass)));
        assertFalse(signIn.isFinishing());
        assertFalse(AppController.getInstance().isLoggedIn());

        signIn.passwordInput.setText("secret77");
        shadowOf(signIn).clickMenuItem(101);
        waitUntil("sign-in", signIn::isFinishing);
        assertEquals(TamosActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppController.getInstance().getJwt().length() > 0);
    }

    @Test
    public void sessionEndedFromOtherDeviceSignsOutWithExpiredNotice() throws Exception {
        MainScreenTest.openMainScreen("2025550113", "+12025550113");
        Client otherDevice = new Client("+12025550113");
        for (JsonElement s : otherDevice.call("session.get", Map.of()).getAsJsonArray("sessions")) {
            if (!s.getAsJsonObject().get("isCurrent").getAsBoolean()) {
                otherDevice.call("session.remove", Map.of("sessionID", s.getAsJsonObject().get("sessionID").getAsString()));
            }
        }
        otherDevice.close();
        waitUntil("the sign-out", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !AppController.getInstance().isLoggedIn();
        });
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartScreenActivity.class.getName(), next.getComponent().getClassName());
        StartScreenActivity start = Robolectric.buildActivity(StartScreenActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(dialogShows(start.getString(R.string.auth_expired_desc)));
    }
}
