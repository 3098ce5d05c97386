package tj.takom.salom.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import tj.takom.salom.activities.DialpadActivity;
import tj.takom.salom.activities.SelectContactActivity;
import tj.takom.salom.activities.TamosActivity;
import unnamed.DialpadFragment;

/** Other apps hand the app work: text shared into a chat picked from the contacts, a tel: number opened in the dialpad. */
public class ShareAndDialTest extends AppUser {

    private static TamosActivity handed(Intent intent) throws Exception {
        signedInWithContacts();
        return Robolectric.buildActivity(TamosActivity.class, intent).setup().get();
    }

    @Test
    public void sharedTextReachesPickedContact() throws Exception {
        Client bob = new Client(BOB);
        TamosActivity main = handed(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this"));
        SelectContactActivity picker = opened(main, SelectContactActivity.class);
        findAll(picker.getWindow().getDecorView(), TabLayout.class).get(0).getTabAt(1).select();
        waitUntil("Bob listed", () -> names(picker.recyclerView).contains("Bob Brown"));
        tap(picker.recyclerView, "Bob ");
        shadowOf(main).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitUntil("Bob gets it", () -> lastMessage(bob).contains("look at this"));
    }

    @Test
    public void dialledNumberOpensDialpad() throws Exception {
        TamosActivity main = handed(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+12025550178")));
        DialpadActivity pad = opened(main, DialpadActivity.class);
        DialpadFragment f = (DialpadFragment) pad.getSupportFragmentManager().findFragmentByTag("DialpadFragment");
        waitUntil("the number", () -> f.digits.getText().toString().replaceAll("\\D", "").equals("12025550178"));
    }
}
