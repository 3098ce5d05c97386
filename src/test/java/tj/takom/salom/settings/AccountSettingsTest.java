package tj.takom.salom.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import tj.takom.salom.ServerTest;
import tj.takom.salom.R;
import tj.takom.salom.activities.TamosActivity;
import tj.takom.salom.activities.settings.ChangeNumberActivity;
import tj.takom.salom.activities.settings.ChangeNumberInfoActivity;
import tj.takom.salom.activities.settings.EditAccountActivity;
import tj.takom.salom.activities.settings.EditEmailActivity;
import tj.takom.salom.activities.settings.EditStatusActivity;
import tj.takom.salom.activities.settings.EditUsernameActivity;
import tj.takom.salom.activities.settings.SetPasswordActivity;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.widgets.emoji.ui.EmojiImageView;
import unnamed.AccountStore;

/**
 * Account jobs of the settings, one signed-in account going through them in turn (the app signs in
 * once per test JVM): names, username, e-mail, status, password, then the number change.
 */
public class AccountSettingsTest extends ServerTest {
    static final String PHONE = "+12025550141";

    /** Signs in and waits for the WebSocket session. */
    static void signIn() {
        Robolectric.buildActivity(TamosActivity.class, signInByCode(PHONE.substring(2), PHONE)).setup();
        waitUntil("the WebSocket", () -> WebSocketClient.connected);
    }

    /** The server's profile of an account, as another user sees it. */
    static JsonObject profile(String phone) throws Exception {
        Client other = new Client("+12025550199");
        JsonObject p = other.call("account.get.info", Map.of("number", phone)).getAsJsonObject("profile");
        other.close();
        return p;
    }

    /** Taps the option with this text in the sheet shown last. */
    static void pick(String text) {
        Supplier<Optional<TextView>> option = () -> findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class).stream()
                .filter(t -> text.contentEquals(t.getText())).findFirst();
        waitUntil(text, () -> option.get().isPresent());
        option.get().get().performClick();
    }

    @Test
    public void profileEditsReachTheServer() throws Exception {
        signIn();
        editName();
        editUsername();
        addEmail();
        setCustomStatus();
        pickIdleState();
        clearStatusEmoji();
        setPassword();
        changeNumber();
    }

    /** A confirmation code too long to be one shows the code error instead of going out. */
    @Test
    public void overlongEmailCodeShowsTheCodeError() {
        signIn();
        EditEmailActivity a = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        a.emailInput.setText("lee@mail.example");
        shadowOf(a).clickMenuItem(101);
        waitUntil("the code field", () -> a.codeInput.isShown());
        a.codeInput.setText("99999999999");
        shadowOf(a).clickMenuItem(101);
        assertEquals(a.getString(R.string.error_confirm_code), a.codeInput.getError().toString());
        assertFalse(a.progressDialog.isShowing());
    }

    void editName() throws Exception {
        EditAccountActivity a = Robolectric.buildActivity(EditAccountActivity.class).setup().get();
        assertEquals("no username, no lone @", "", a.usernameRow.valueText.getText().toString());
        a.firstNameInput.setText("Ann");
        a.lastNameInput.setText("Lee");
        shadowOf(a).clickMenuItem(101);
        waitUntil("the name save", a::isFinishing);
        assertEquals("Ann", profile(PHONE).get("firstName").getAsString());
    }

    void editUsername() throws Exception {
        EditUsernameActivity a = Robolectric.buildActivity(EditUsernameActivity.class).setup().get();
        a.usernameInput.setText("ann_lee");
        waitUntil("the availability check", () -> a.usernameAvailable);
        shadowOf(a).clickMenuItem(5);
        waitUntil("the username save", a::isFinishing);
        assertEquals("ann_lee", profile(PHONE).get("username").getAsString());
    }

    void addEmail() throws Exception {
        EditEmailActivity a = Robolectric.buildActivity(EditEmailActivity.class).setup().get();
        a.emailInput.setText("ann@mail.example");
        shadowOf(a).clickMenuItem(101);
        waitUntil("the code field", () -> a.codeInput.isShown());
        a.codeInput.setText(server.lastCode("ann@mail.example"));
        shadowOf(a).clickMenuItem(101);
        waitUntil("the e-mail", () -> dialogShows(a.getString(R.string.success_add_email)));
        assertEquals("ann@mail.example", profile(PHONE).getAsJsonArray("emails").get(0).getAsJsonObject().get("email").getAsString());
    }

    void setCustomStatus() throws Exception {
        EditAccountActivity account = Robolectric.buildActivity(EditAccountActivity.class).setup().get();
        account.statusRow.performClick();
        pick(account.getString(R.string.set_custom_status));
        EditStatusActivity a = Robolectric.buildActivity(EditStatusActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
        a.statusInput.setText("At work");
        shadowOf(a).clickMenuItem(25);
        waitUntil("the status save", a::isFinishing);
        assertEquals("At work", profile(PHONE).getAsJsonObject("presence").get("status").getAsString());
    }

    /** The presence state picked in the status sheet reaches the server and is what the status row reads. */
    void pickIdleState() throws Exception {
        EditAccountActivity account = Robolectric.buildActivity(EditAccountActivity.class).setup().get();
        account.statusRow.performClick();
        pick(account.getString(R.string.status_idle));
        waitUntil("the state saved", () -> "IDL".equals(AccountStore.getInstance().getAccount().getUser().getStatus()));
        assertEquals("IDL", profile(PHONE).getAsJsonObject("presence").get("state").getAsString());
        EditAccountActivity again = Robolectric.buildActivity(EditAccountActivity.class).setup().get();
        assertEquals(again.getString(R.string.status_idle), again.statusRow.valueText.getText().toString());
    }

    /** A status emoji picked and saved, then cleared and saved again, is stored empty on the server. */
    void clearStatusEmoji() throws Exception {
        EditStatusActivity a = Robolectric.buildActivity(EditStatusActivity.class).setup().get();
        a.emojiButton.performClick();
        ShadowLooper.idleMainLooper();
        findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EmojiImageView.class).get(0).performClick();
        shadowOf(a).clickMenuItem(25);
        waitUntil("the status save", a::isFinishing);
        String emoji = a.statusPreview.getText().toString();
        assertEquals(emoji, profile(PHONE).getAsJsonObject("presence").get("emoji").getAsString());
        assertFalse(emoji.isEmpty());

        EditStatusActivity again = Robolectric.buildActivity(EditStatusActivity.class).setup().get();
        assertEquals(emoji, again.statusPreview.getText().toString());
        List<ImageView> buttons = findAll((View) again.statusPreview.getParent(), ImageView.class);
        buttons.get(buttons.size() - 1).performClick();
        shadowOf(again).clickMenuItem(25);
        waitUntil("the cleared status save", again::isFinishing);
        assertEquals("", profile(PHONE).getAsJsonObject("presence").get("emoji").getAsString());
    }

    void setPassword() throws Exception {
        SetPasswordActivity a = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        a.passwordInput.setText("secret77");
        a.repeatPasswordInput.setText("secret77");
        shadowOf(a).clickMenuItem(101);
        waitUntil("the password", () -> dialogShows(a.getString(R.string.password_changed)));
        assertTrue(profile(PHONE).getAsJsonObject("auth").get("hasPassword").getAsBoolean());
    }

    void changeNumber() throws Exception {
        EditAccountActivity account = Robolectric.buildActivity(EditAccountActivity.class).setup().get();
        account.canChangeNumber = true;
        account.phoneRow.performClick();
        ChangeNumberInfoActivity info = Robolectric.buildActivity(ChangeNumberInfoActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
        findAll(info.getWindow().getDecorView(), TextView.class).stream().filter(View::hasOnClickListeners).findFirst().get().performClick();
        ChangeNumberActivity a = Robolectric.buildActivity(ChangeNumberActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        a.phoneInput.setText("2025550146");
        shadowOf(a).clickMenuItem(101);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the code stage", () -> a.inCodeStage);
        a.codeInput.setText("123456");
        waitUntil("the wrong code", () -> dialogShows(a.getString(R.string.error_confirm_code)));
        a.codeInput.setText(server.lastCode("+12025550146"));
        waitUntil("the number change", () -> dialogShows(a.getString(R.string.your_number_changed)));
        assertEquals("+12025550146", profile("+12025550146").getAsJsonArray("phones").get(0).getAsJsonObject().get("number").getAsString());
    }
}
