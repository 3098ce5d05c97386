package tj.takom.salom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import tj.takom.salom.activities.LoginActivity;
import tj.takom.salom.activities.StartScreenActivity;
import tj.takom.salom.activities.TamosActivity;
import tj.takom.salom.app.AppController;

/** The app starts in its host and sends a signed-out user to the start screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherSendsSignedOutUserToStartScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        ActivityController<TamosActivity> controller = Robolectric.buildActivity(TamosActivity.class).create();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(StartScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        Robolectric.buildActivity(StartScreenActivity.class, next).setup();
    }

    @Test
    public void startScreenPagesEndInLogin() {
        StartScreenActivity start = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ViewPager pages = ServerTest.findAll(start.rootLayout, ViewPager.class).get(0);
        View button = start.rootLayout.getChildAt(start.rootLayout.getChildCount() - 1);
        for (int page = 1; page < 3; page++) {
            button.performClick();
            assertEquals(page, pages.getCurrentItem());
        }
        assertEquals(start.getString(R.string.sing_registr), ServerTest.findAll(button, TextView.class).get(0).getText().toString());
        button.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }
}
