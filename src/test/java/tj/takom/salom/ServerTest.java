package tj.takom.salom;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import tj.takom.salom.activities.LoginActivity;
import tj.takom.salom.app.AppController;
import unnamed.AccountStore;

/**
 * Base of the job tests: the app runs in Robolectric and talks to the stand-in server, started on
 * loopback for each test class, through the app's own server settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /** Points the app's server settings at the stand-in, as a user's settings would. */
    @Before
    public void pointAppAtServer() {
        AppController app = AppController.getInstance();
        app.putStringPref("pref_api_url1", server.apiUrl());
        app.putStringPref("pref_ws_url1", server.wsUrl());
        app.putStringPref("pref_files_url1", server.filesUrl());
        AccountStore.getInstance().loadSettings();
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Every view of a class under root, in layout order. */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Presses a button of the dialog shown last. */
    public static void pressDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        ((AlertDialog) dialog).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Signs in with a phone number and the code the server "sent by SMS", through LoginActivity
     * as a user does; returns the intent LoginActivity started when it finished.
     */
    public static Intent signInByCode(String nationalNumber, String fullNumber) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        List<EditText> fields = findAll(login.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText(nationalNumber);
        shadowOf(login).clickMenuItem(101);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("the SMS code", () -> server.lastCode(fullNumber) != null);
        waitUntil("the code pane", () -> fields.get(1).isShown());
        fields.get(1).setText(server.lastCode(fullNumber));
        shadowOf(login).clickMenuItem(101);
        waitUntil("sign-in", login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }
}
