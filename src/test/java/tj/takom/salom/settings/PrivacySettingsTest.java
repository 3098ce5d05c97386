package tj.takom.salom.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

import tj.takom.salom.R;
import tj.takom.salom.activities.StartScreenActivity;
import tj.takom.salom.activities.TamosActivity;
import tj.takom.salom.activities.settings.ConfidentActivity;
import tj.takom.salom.activities.settings.LogoutActivity;
import tj.takom.salom.activities.settings.PrivacyActivity;
import tj.takom.salom.activities.settings.SessionsActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.rows.RowSessionItem;
import tj.takom.salom.widgets.rows.RowSettingsItem;
import unnamed.ChatManager;

/** Privacy and security jobs, one signed-in account going through them: privacy, contact sync, sessions, logout. */
public class PrivacySettingsTest extends SignedInTest {
    static final String PHONE = "+12025550151";

    @Test
    public void privacyAndSessionJobsReachTheServer() throws Exception {
        Robolectric.buildActivity(TamosActivity.class, signInByCode("2025550151", PHONE)).setup();
        // a direct chat from someone not in the address book: the screen opens once the app holds their profile
        Client dee = new Client("+12025550152");
        dee.call("account.set.profile", Map.of("firstname", "Dee"));
        String dm = dee.call("channel.create", Map.of("channelType", "DM", "recipients", List.of(ChatManager.getAccountId()))).get("id").getAsString();
        waitUntil("Dee's profile", () -> ChatManager.getInstance().getChannelById(dm) != null && ChatManager.getInstance().getChannelById(dm).getOwner() != null
                && "Dee".equals(ChatManager.getInstance().getChannelById(dm).getOwner().getFirstName()));
        ConfidentActivity hub = Robolectric.buildActivity(ConfidentActivity.class).setup().get();

        // calls privacy: contacts only
        hub.callsItem.performClick();
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        privacy.contactsItem.performClick();
        waitUntil("the privacy", () -> "contacts".equals(privacy.allowedAudience));
        Client me = new Client(PHONE);
        assertEquals("contacts", me.call("privacy.get", Map.of()).get("callAllowed").getAsString());

        // contact sync off
        RowSettingsItem sync = findAll(hub.getWindow().getDecorView(), RowSettingsItem.class).get(0);
        sync.performClick();
        assertFalse(AppController.getInstance().getBooleanPref("pref_sync_contacts", true));

        // sessions: the other one is listed, active just now, and terminated
        SessionsActivity sessions = Robolectric.buildActivity(SessionsActivity.class).setup().get();
        waitUntil("the other session", () -> sessions.sessions.size() == 1);
        waitUntil("the other session active just now", () -> findAll(sessions.getWindow().getDecorView(), RowSessionItem.class).stream()
                .anyMatch(r -> sessions.getString(R.string.posted_just_now).contentEquals(r.statusText.getText())));
        sessions.terminateAllView.performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the reload", () -> sessions.otherSessionsCard.getVisibility() == View.GONE);
        waitUntil("the other session closed", () -> !me.isOpen());

        // logout: back to the start screen
        LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class).setup().get();
        findAll(logout.getWindow().getDecorView(), android.widget.TextView.class).stream().filter(View::hasOnClickListeners).findFirst().get().performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the logout", () -> !AppController.getInstance().isLoggedIn());
        assertEquals(StartScreenActivity.class.getName(), shadowOf(logout).getNextStartedActivity().getComponent().getClassName());
    }
}
