package tj.takom.salom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;

import tj.takom.salom.activities.TamosActivity;
import tj.takom.salom.app.AppController;

/** Sign-in by phone and SMS code against the stand-in server. */
public class SignInTest extends ServerTest {

    @Test
    public void signInByCodeOpensMainScreen() {
        assertFalse(AppController.getInstance().isLoggedIn());
        Intent next = signInByCode("2025550101", "+12025550101");
        assertEquals(TamosActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppController.getInstance().isLoggedIn());
        assertTrue(AppController.getInstance().getJwt().length() > 0);
    }
}
