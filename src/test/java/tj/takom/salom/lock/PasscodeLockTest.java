package tj.takom.salom.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import tj.takom.salom.activities.lock.EditLockActivity;
import tj.takom.salom.activities.lock.LockActivity;
import tj.takom.salom.activities.lock.SetTrustedActivity;
import tj.takom.salom.activities.lock.SettingsLockActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.settings.SignedInTest;
import tj.takom.salom.widgets.rows.RowProfileItem;

/** Passcode lock: set a PIN (confirmed by SMS code), auto-lock, and unlocking with the PIN. */
public class PasscodeLockTest extends SignedInTest {

    @Test
    public void pinSetLocksAfterTimeoutAndUnlocksOnlyWithRightPin() {
        signIn("0141");
        ActivityController<SettingsLockActivity> settingsCtl = Robolectric.buildActivity(SettingsLockActivity.class).setup();
        SettingsLockActivity settings = settingsCtl.get();
        settings.passcodeToggle.performClick();
        EditLockActivity edit = Robolectric.buildActivity(EditLockActivity.class, shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        typePin(edit.numberKeys, "1234");
        shadowOf(edit).clickMenuItem(55);
        typePin(edit.numberKeys, "1234");
        shadowOf(edit).clickMenuItem(55);
        waitUntil("the code screen", () -> shadowOf(edit).peekNextStartedActivityForResult() != null);
        Intent trustedIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        ActivityController<SetTrustedActivity> trustedCtl = Robolectric.buildActivity(SetTrustedActivity.class, trustedIntent).setup();
        trustedCtl.get().codeInput.setText(server.lastCode("+12025550141"));
        shadowOf(trustedCtl.get()).clickMenuItem(101);
        waitUntil("the trusted session", trustedCtl.get()::isFinishing);
        assertTrue(AppController.getInstance().isPassEnabled());
        shadowOf(edit).receiveResult(trustedIntent, shadowOf(trustedCtl.get()).getResultCode(), new Intent());
        assertTrue(edit.isFinishing());
        settingsCtl.pause().resume();
        assertEquals(View.VISIBLE, settings.additionalSections.getVisibility());
        assertFalse(AppController.getInstance().isAppLocked());

        // Auto-lock "in 1 min": locked (no unlock yet), the right PIN unlocks, a minute after unlocking it locks again.
        findAll(settings.additionalSections, RowProfileItem.class).stream().reduce((a, b) -> b).get().performClick();
        pickOption(settings.getString(tj.takom.salom.R.string.in_1_min));
        assertEquals("1min", AppController.getInstance().getStringPref("pref_auto_lock", null));
        settingsCtl.pause().resume();
        Intent lockIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(LockActivity.class.getName(), lockIntent.getComponent().getClassName());
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, lockIntent).setup().get();
        typePin(lock.getWindow().getDecorView(), "4321");
        assertFalse(lock.isFinishing());
        assertEquals(0, lock.passcodeField.length());
        typePin(lock.getWindow().getDecorView(), "1234");
        assertTrue(lock.isFinishing());
        shadowOf(settings).receiveResult(lockIntent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        settingsCtl.pause().resume();
        assertEquals(null, shadowOf(settings).getNextStartedActivityForResult());
        AppController.getInstance().putLongPref("pref_auto_lock_time", System.currentTimeMillis() - 61000);
        settingsCtl.pause().resume();
        assertEquals(LockActivity.class.getName(), shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
