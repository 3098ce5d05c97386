package tj.takom.salom.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Set;
import java.util.TreeSet;

import tj.takom.salom.activities.lock.LockActivity;
import tj.takom.salom.activities.lock.StartLockActivity;
import tj.takom.salom.activities.wallet.ConfirmActivity;
import tj.takom.salom.activities.wallet.TransferAmountActivity;
import tj.takom.salom.activities.wallet.WalletActivity;
import tj.takom.salom.app.AppController;

/** The wallet mock-up: behind the passcode, and every screen it leads to opens. */
public class WalletTest extends SignedInTest {
    static final String WALLET = "tj.takom.salom.activities.wallet.";

    /** Taps every tappable view of a, then opens each wallet screen that started, once. */
    static void visit(Activity a, Set<String> seen) throws Exception {
        for (View v : findAll(a.getWindow().getDecorView(), View.class)) {
            if (v.hasOnClickListeners() && v.isShown()) {
                v.performClick();
            }
        }
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            String name = i.getComponent() == null ? "" : i.getComponent().getClassName();
            if (name.startsWith(WALLET) && seen.add(name.substring(WALLET.length()))) {
                visit(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), i).setup().get(), seen);
            }
        }
    }

    @Test
    public void walletOpensBehindPasscodeWithAllItsScreens() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        WalletActivity.openWallet(home);
        assertEquals(StartLockActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        AppController.getInstance().putStringPref("pref_pass", "1234");
        AppController.getInstance().putBooleanPref("pref_use_pass", true);
        WalletActivity.openWallet(home);
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Intent lockIntent = shadowOf(wallet).getNextStartedActivityForResult().intent;
        assertEquals(LockActivity.class.getName(), lockIntent.getComponent().getClassName());
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, lockIntent).setup().get();
        typePin(lock.getWindow().getDecorView(), "1234");
        shadowOf(wallet).receiveResult(lockIntent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        assertFalse(wallet.isFinishing());
        shadowOf(home).clearNextStartedActivities();
        Set<String> seen = new TreeSet<>();
        visit(wallet, seen);
        assertEquals("[AllPaymentsActivity, AttachCardActivity, BankCardsActivity, ConfirmActivity, TransferAmountActivity, TransferToCardActivity, UtilityPaymentActivity]", seen.toString());
    }

    @Test
    public void transferAmountTypedIsTheOneConfirmed() {
        TransferAmountActivity a = Robolectric.buildActivity(TransferAmountActivity.class).setup().get();
        findAll(a.getWindow().getDecorView(), EditText.class).get(0).setText("250");
        findAll(a.getWindow().getDecorView(), Button.class).get(0).performClick();
        Intent confirm = shadowOf(a).getNextStartedActivity();
        assertEquals(ConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(250.0, confirm.getDoubleExtra("amount", 0), 0);
    }
}
