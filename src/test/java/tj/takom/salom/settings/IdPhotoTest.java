package tj.takom.salom.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import tj.takom.salom.R;
import tj.takom.salom.activities.settings.NgnRegisterActivity;
import tj.takom.salom.app.AppController;
import unnamed.CameraFragment;
import unnamed.ViewUtils;

/** Virtual number registration: the passport photo taken with the in-app camera is uploaded to the server, and with the selfie the number is allocated. */
public class IdPhotoTest extends SignedInTest {

    static void tap(View root, String text) {
        findAll(root, TextView.class).stream().filter(t -> t.isShown() && t.getText().toString().equals(text)).findFirst().get().performClick();
    }

    @Test
    public void photosTakenInWizardReachServerAndGetTheNumber() throws Exception {
        signIn("0421");
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ViewUtils.openNgnRegistration(home, 0, null);
        NgnRegisterActivity ngn = Robolectric.buildActivity(NgnRegisterActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        NgnRegisterActivity.StepsAdapter steps = (NgnRegisterActivity.StepsAdapter) ngn.pager.getAdapter();
        waitRunning("the welcome page", () -> steps.welcomeFragment != null && steps.welcomeFragment.getView() != null);
        tap(steps.welcomeFragment.getView(), ngn.getString(R.string.continuee));
        waitRunning("the free numbers", () -> !VirtualNumberTest.numbers(ngn).isEmpty());
        VirtualNumberTest.numbers(ngn).get(0).container.performClick();
        tap(steps.identityFragment.getView(), ngn.getString(R.string.continuee));
        assertEquals(ngn.fourthPage, ngn.pager.getCurrentItem());

        CameraFragment camera = steps.photoFragment;
        VerifyTest.takeAndSendPhoto(camera.cameraView, camera.takePhotoButton, ngn);
        waitRunning("the upload answer", () -> ngn.isBackSide);
        assertEquals(ngn.getString(R.string.passport_address_page), ngn.titleView.getText().toString());
        assertTrue(dialogShows(ngn.getString(R.string.passport_upload)));

        assertEquals(1, accountData().get("documents").getAsInt());

        // the other side and the selfie: the number is then allocated to this account (the SIP user the app names)
        VerifyTest.takeAndSendPhoto(camera.cameraView, camera.takePhotoButton, ngn);
        waitRunning("the selfie page", () -> ngn.pager.getCurrentItem() == ngn.fifthPage && steps.selfieFragment != null && steps.selfieFragment.takeButton != null);
        VerifyTest.takeAndSendPhoto(steps.selfieFragment.cameraView, steps.selfieFragment.takeButton, ngn);
        waitRunning("the end page", () -> ngn.pager.getCurrentItem() == ngn.lastPage);
        assertEquals("[\"+992411000001\"]", accountData().get("dids").toString());
    }

    /** The account's virtual-number data as the server holds it. */
    static JsonObject accountData() throws Exception {
        return JsonParser.parseString(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.apiUrl() + "GetAccountData"))
                .header("Authorization", "Bearer " + AppController.getInstance().getJwt()).POST(HttpRequest.BodyPublishers.noBody()).build(),
                HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
    }
}
