package tj.takom.salom.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.Map;

import tj.takom.salom.R;
import tj.takom.salom.activities.TamosActivity;
import tj.takom.salom.activities.chat.ChatActivity;
import tj.takom.salom.activities.settings.ConfidentActivity;
import tj.takom.salom.activities.settings.DebugActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.protocol.WebSocketClient;
import tj.takom.salom.widgets.rows.RowSettingsItem;
import unnamed.AccountStore;
import unnamed.ChatManager;
import unnamed.MainPagerAdapter;
import unnamed.ProfileFragment;

/** The profile tab: Saved Messages, call forwarding, auto-delete, the hidden debug menu and the language. */
public class ProfileTabTest extends SignedInTest {
    static final String PHONE = "+12025550211";
    final Locale locale = Locale.getDefault();

    /** Taps the row of a with this name. */
    static void tapRow(Activity a, int name) {
        findAll(a.getWindow().getDecorView(), RowSettingsItem.class).stream()
                .filter(r -> a.getString(name).contentEquals(r.titleText.getText())).findFirst().get().performClick();
    }

    /** The language part switches the language for the whole process; the next test starts with the one this one found. */
    @After
    public void restoreLanguage() {
        AppController.languageChanged = false;
        Locale.setDefault(locale);
    }

    /** Opens the auto-delete choices of the privacy screen and confirms the one at index. */
    static void chooseAutoDelete(ConfidentActivity hub, int index) {
        hub.autoDeleteItem.performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(index, null, choices), index, index);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void profileTabJobs() throws Exception {
        ActivityController<TamosActivity> screen = Robolectric.buildActivity(TamosActivity.class, signInByCode("2025550211", PHONE)).setup();
        TamosActivity main = screen.get();
        waitUntil("the socket", () -> WebSocketClient.connected);
        MainPagerAdapter tabs = (MainPagerAdapter) main.viewPager.getAdapter();
        main.viewPager.setCurrentItem(3, false);
        waitUntil("the profile tab", () -> tabs.getFragment(3) instanceof ProfileFragment && ((ProfileFragment) tabs.getFragment(3)).rowSavedMessages != null);
        ProfileFragment profile = (ProfileFragment) tabs.getFragment(3);

        // Saved Messages: a "Saved" chat is made on the server and opened
        profile.rowSavedMessages.performClick();
        Intent chat = started(main, ChatActivity.class);
        assertEquals(ChatManager.getInstance().getSavedChannel().getId(), chat.getStringExtra(ChatActivity.KEY_CHANNEL_ID));
        Client me = new Client(PHONE);
        assertTrue(me.call("channel.get.all", Map.of()).toString().contains("\"channelType\":\"Saved\""));

        // call forwarding: no billing account, so the card stays hidden; the billing stand-in refuses and the switch goes back
        assertEquals(View.GONE, profile.forwardingCard.getVisibility());
        profile.forwardingRow.performClick();
        waitUntil("the refusal", () -> dialogShows(main.getString(R.string.request_error_repeat)));
        assertFalse(profile.forwardingRow.switchView.isChecked());

        // auto-delete: offered in privacy with the settings the server sends at connect, off on a new account; the
        // 6-month period turns it on on the server, shows when the screen opens again, and "Disabled" turns it off
        waitUntil("the settings", () -> AccountStore.getInstance().getSettings() != null);
        ConfidentActivity hub = Robolectric.buildActivity(ConfidentActivity.class).setup().get();
        assertEquals(View.VISIBLE, hub.autoDeleteCard.getVisibility());
        assertEquals(hub.getString(R.string.disabled), hub.autoDeleteItem.valueText.getText().toString());
        chooseAutoDelete(hub, 2);
        me.await("account.set.autodelete.notify", "\"days\":180");
        waitUntil("the period", () -> ("6 " + hub.getString(R.string.month)).contentEquals(hub.autoDeleteItem.valueText.getText()));
        waitUntil("the period stored", () -> AccountStore.getInstance().getAccount().getMaxLength() == 180);
        ConfidentActivity again = Robolectric.buildActivity(ConfidentActivity.class).setup().get();
        assertEquals("6 " + hub.getString(R.string.month), again.autoDeleteItem.valueText.getText().toString());
        chooseAutoDelete(again, 4);
        me.await("account.set.autodelete.notify", "\"enabled\":false");
        waitUntil("Disabled shown", () -> again.getString(R.string.disabled).contentEquals(again.autoDeleteItem.valueText.getText()));

        // debug menu: ten taps on the version line unlock it; logs are uploaded, then the local data is cleared and synced again
        DebugActivity debug = debugWithALog(main, profile);
        tapRow(debug, R.string.send_logs);
        pickOption(debug.getString(R.string.upload_files));
        waitUntil("the logs sent", () -> dialogShows(debug.getString(R.string.logs_sent)));
        assertFalse(new java.io.File(AppController.getCacheDirectory(), "Salom/.logs/logFile1.txt").exists());

        String saved = ChatManager.getInstance().getSavedChannel().getId();
        tapRow(debug, R.string.clear_db);
        waitUntil("the local chats cleared", () -> ChatManager.getInstance().getSavedChannel() == null);
        waitUntil("the chats synced again", () -> ChatManager.getInstance().getSavedChannel() != null);

        // language: Russian is kept and the screen comes back in it; English again brings the English texts back
        profile.rowLanguage.performClick();
        pickOption("Russian");
        waitUntil("the restart", () -> "ru".equals(AppController.getInstance().getStringPref("pref_lang", null)));
        assertEquals("ru", java.util.Locale.getDefault().getLanguage());
        ProfileFragment russian = restartedProfile(screen, main);
        assertEquals("Язык", russian.rowLanguage.getName());
        russian.rowLanguage.performClick();
        pickOption(russian.getResources().getStringArray(R.array.lang_array)[1]);
        assertEquals("Language", restartedProfile(screen, russian.getActivity()).rowLanguage.getName());
    }

    /** Sending logs with email when no mail app is installed says so instead of opening a chooser. */
    @Test
    public void debugMenuSaysWhenNoEmailAppCanSendTheLogs() {
        TamosActivity main = Robolectric.buildActivity(TamosActivity.class, signInByCode("2025550212", "+12025550212")).setup().get();
        waitUntil("the socket", () -> WebSocketClient.connected);
        waitUntil("the log address", () -> AppController.getInstance().getStringPref("pref_log_email", null) != null);
        MainPagerAdapter tabs = (MainPagerAdapter) main.viewPager.getAdapter();
        main.viewPager.setCurrentItem(3, false);
        waitUntil("the profile tab", () -> tabs.getFragment(3) instanceof ProfileFragment && tabs.getFragment(3).getView() != null);
        DebugActivity debug = debugWithALog(main, (ProfileFragment) tabs.getFragment(3));
        tapRow(debug, R.string.send_logs);
        pickOption(debug.getString(R.string.send_with_email));
        waitUntil("the toast", () -> "No email app found".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Ten taps on the profile's version line unlock the debug menu; logging to a file is turned on and one entry written. */
    static DebugActivity debugWithALog(TamosActivity main, ProfileFragment profile) {
        TextView version = findAll(profile.getView(), TextView.class).stream().filter(t -> t.getText().toString().contains(" v1.2.3")).findFirst().get();
        for (int i = 0; i <= 10; i++) {
            version.performClick();
        }
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        tapRow(debug, R.string.log_to_file);
        AppController.logError("Test", "something went wrong");
        waitUntil("the log file", () -> new java.io.File(AppController.getCacheDirectory(), "Salom/.logs/logFile1.txt").length() > 10);
        return debug;
    }

    /** Waits for the screen that replaces before and returns its profile tab. */
    static ProfileFragment restartedProfile(ActivityController<TamosActivity> screen, Activity before) {
        waitUntil("the restarted screen", () -> screen.get() != before);
        MainPagerAdapter tabs = (MainPagerAdapter) screen.get().viewPager.getAdapter();
        screen.get().viewPager.setCurrentItem(3, false);
        waitUntil("its profile tab", () -> tabs.getFragment(3) instanceof ProfileFragment && ((ProfileFragment) tabs.getFragment(3)).rowLanguage != null);
        return (ProfileFragment) tabs.getFragment(3);
    }
}
