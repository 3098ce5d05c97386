package tj.takom.salom.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import unnamed.NotificationCenter;
import unnamed.ThemeManager;

/** The app's event bus, lock timing, sizes and theme choice. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private final AppController app = AppController.getInstance();

    @Test
    public void eventsReachObserversOnTheMainThreadUntilRemoved() throws Exception {
        NotificationCenter nc = NotificationCenter.getInstance();
        List<Thread> got = new ArrayList<>();
        nc.addObserver(new NotificationCenter.NotificationCenterDelegate() {
            @Override
            public void didReceivedNotification(int id, Object... args) {
                got.add(Thread.currentThread());
                nc.removeObserver(this, id);
            }
        }, NotificationCenter.messageSent);
        Thread poster = new Thread(() -> nc.postNotification(NotificationCenter.messageSent));
        poster.start();
        poster.join();
        assertTrue(got.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(Looper.getMainLooper().getThread()), got);
        nc.postNotification(NotificationCenter.messageSent);
        assertEquals(1, got.size());
    }

    @Test
    public void appLocksOnlyWithPasscodeAndAfterTheChosenTime() {
        assertFalse("no passcode", app.isAppLocked());
        app.putBooleanPref("pref_use_pass", true);
        AppController.lockPending = true;
        assertTrue("at once", app.isAppLocked());
        app.putStringPref("pref_lock_type", "wallet");
        assertFalse("wallet lock only", app.isAppLocked());
        app.putStringPref("pref_lock_type", "app_wallet");
        app.putStringPref("pref_auto_lock", "disable");
        assertFalse(app.isAppLocked());
        app.putStringPref("pref_auto_lock", "5hour");
        app.putLongPref("pref_auto_lock_time", System.currentTimeMillis() - 5 * 3600_000 + 60_000);
        assertFalse(app.isAppLocked());
        app.putLongPref("pref_auto_lock_time", System.currentTimeMillis() - 5 * 3600_000 - 1000);
        assertTrue(app.isAppLocked());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpScalesSizesButKeepsLayoutConstants() {
        assertEquals(20, AppController.dp(10));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, AppController.dp(ViewGroup.LayoutParams.MATCH_PARENT));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, AppController.dp(ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Test
    public void themeStyleFollowsTheChosenThemeAndActionBar() {
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ThemeManager theme = ThemeManager.getInstance();
        assertNull(theme.applyTheme(screen, true));
        String[] names = {"dark", "blue", "custom"};
        int[][] styles = {{R.style.DarkTheme, R.style.DarkThemeNoActionBar}, {R.style.BlueTheme, R.style.BlueThemeNoActionBar},
                {R.style.OtherThemes, R.style.OtherThemesNoActionBar}};
        for (int i = 0; i < names.length; i++) {
            app.putStringPref("pref_theme", names[i]);
            assertEquals(names[i], styles[i][0], (int) theme.applyTheme(screen, true));
            assertEquals(names[i], styles[i][1], (int) theme.applyTheme(screen, false));
        }
    }
}
