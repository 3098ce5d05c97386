package tj.takom.salom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
}
