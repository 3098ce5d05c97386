package tj.takom.salom.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import tj.takom.salom.R;
import tj.takom.salom.ServerTest;
import tj.takom.salom.activities.settings.DataStorageActivity;
import tj.takom.salom.activities.settings.NotificationsActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.rows.RowSettingsItem;

/** Notification and auto-download choices reach what the notifier and the media downloader read. */
public class PreferencesTest extends ServerTest {

    /** The chat notification channel the notifier posts to. */
    static NotificationChannel chatChannel() {
        return AppController.getInstance().getSystemService(NotificationManager.class)
                .getNotificationChannel(AppController.getInstance().getStringPref("pref_chat_channel_id", null));
    }

    @Test
    public void chatAlertAndVibrateOffSilenceTheChatChannelUntilReset() {
        NotificationsActivity n = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        n.chatAlert.performClick();
        n.chatVibrate.performClick();
        assertNull(chatChannel().getSound());
        assertFalse(chatChannel().shouldVibrate());
        findAll(n.getWindow().getDecorView(), RowSettingsItem.class).stream()
                .filter(r -> n.getString(R.string.reset_notify_settings).contentEquals(r.titleText.getText())).findFirst().get().performClick();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(n.chatAlert.switchView.isChecked());
        assertTrue(AppController.getInstance().getBooleanPref("pref_chat_alert", false));
    }

    @Test
    public void photosNeverDownloadedOnceBothNetworksUnticked() {
        DataStorageActivity d = Robolectric.buildActivity(DataStorageActivity.class).setup().get();
        d.photosRow.performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < 2; i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(d.getString(R.string.never), d.photosRow.valueText.getText().toString());
        assertFalse(AppController.getInstance().getBooleanPref("pref_down_wifi_photo", true));
        assertFalse(AppController.getInstance().getBooleanPref("pref_down_mobile_photo", true));
    }
}
