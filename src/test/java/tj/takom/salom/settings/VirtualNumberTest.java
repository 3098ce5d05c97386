package tj.takom.salom.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import tj.takom.salom.R;
import tj.takom.salom.activities.settings.ListDidsActivity;
import tj.takom.salom.activities.settings.NgnRegisterActivity;
import tj.takom.salom.activities.settings.OldNgnRegisterActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.widgets.rows.RowDids;
import unnamed.ViewUtils;

/** Virtual numbers: the server's free numbers are listed; no number is allocated before documents are sent. */
public class VirtualNumberTest extends SignedInTest {

    static List<RowDids> numbers(Activity a) {
        return findAll(a.getWindow().getDecorView(), RowDids.class);
    }

    @Test
    public void freeNumberPickedLeadsToIdentityStep() {
        signIn("0171");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ViewUtils.openNgnRegistration(home, 0, null);
        NgnRegisterActivity ngn = Robolectric.buildActivity(NgnRegisterActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitRunning("the welcome page", () -> findAll(ngn.pager, TextView.class).stream().anyMatch(View::isShown));
        findAll(ngn.pager, TextView.class).stream().filter(b -> b.isShown() && b.getText().toString().equals(ngn.getString(R.string.continuee)))
                .findFirst().get().performClick();
        waitRunning("the free numbers", () -> numbers(ngn).stream().anyMatch(r -> r.isShown()));
        RowDids first = numbers(ngn).get(0);
        assertEquals("+992411000001", first.label.getText().toString());
        first.container.performClick();
        assertEquals(ngn.thirdPage, ngn.pager.getCurrentItem());
        assertEquals("+992411000001", ngn.did.getNumber());
    }

    @Test
    public void oldFlowRefusesRegistrationWithoutDocumentPhotosAndSendsTheDetailsWithThem() {
        signIn("0172");
        AppController.getInstance().putIntPref("pref_new_reg_ngn_error_count", 3);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ViewUtils.openNgnRegistration(home, 0, null);
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(ListDidsActivity.class.getName(), list.getComponent().getClassName());
        ListDidsActivity dids = Robolectric.buildActivity(ListDidsActivity.class, list).setup().get();
        waitRunning("the free numbers", () -> !numbers(dids).isEmpty());
        numbers(dids).get(1).container.performClick();
        Intent register = shadowOf(dids).getNextStartedActivity();
        assertEquals("+992411000002", register.getStringExtra("KEY_NGN_NUMBER"));
        OldNgnRegisterActivity old = Robolectric.buildActivity(OldNgnRegisterActivity.class, register).setup().get();
        for (EditText field : findAll(old.getWindow().getDecorView(), EditText.class)) {
            field.setText("Test");
        }
        Button registerButton = findAll(old.getWindow().getDecorView(), Button.class).stream()
                .filter(b -> b.getText().toString().equals(old.getString(R.string.register))).findFirst().get();
        registerButton.performClick();
        assertTrue(findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(t -> t.getText().toString().equals(old.getString(R.string.error_select_pass_photo))));

        // the rows as the three photo uploads leave them: the names and the passport number go to the server
        old.passportFrontCheck.setChecked(true);
        old.addressCheck.setChecked(true);
        old.selfieCheck.setChecked(true);
        registerButton.performClick();
        waitRunning("the details on the server", () -> {
            try {
                return "\"Test\"".equals(String.valueOf(IdPhotoTest.accountData().get("passport_number")));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
