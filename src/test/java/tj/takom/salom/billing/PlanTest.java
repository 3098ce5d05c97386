package tj.takom.salom.billing;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import tj.takom.salom.activities.settings.PlanActivity;
import tj.takom.salom.settings.SignedInTest;
import unnamed.AccountStore;

/** The plan screen of an account the server has registered no plan for. */
public class PlanTest extends SignedInTest {

    @Test
    public void unpaidAccountSeesNoPlan() {
        signIn("0181");
        waitUntil("the profile", () -> AccountStore.getInstance().getAccount() != null && AccountStore.getInstance().getAccount().getUser() != null);
        PlanActivity plan = Robolectric.buildActivity(PlanActivity.class).setup().get();
        waitUntil("the plan answer", () -> Integer.valueOf(0).equals(AccountStore.getInstance().getAccount().getUnreadCount()));
        assertEquals(View.VISIBLE, plan.noPlanView.getVisibility());
        assertEquals(View.GONE, plan.contentLayout.getVisibility());
    }
}
