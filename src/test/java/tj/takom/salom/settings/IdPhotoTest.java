package tj.takom.salom.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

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

/** Virtual number registration: the passport photo taken with the in-app camera is uploaded to the server. */
public class IdPhotoTest extends SignedInTest {

    static void tap(View root, String text) {
        findAll(root, TextView.class).stream().filter(t -> t.isShown() && t.getText().toString().equals(text)).findFirst().get().performClick();
    }

    @Test
    public void passportPhotoTakenInWizardReachesServer() throws Exception {
        signIn("0421");
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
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

        String account = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.apiUrl() + "GetAccountData"))
                .header("Authorization", "Bearer " + AppController.getInstance().getJwt()).POST(HttpRequest.BodyPublishers.noBody()).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        assertEquals(1, JsonParser.parseString(account).getAsJsonObject().get("documents").getAsInt());
    }
}
