package tj.takom.salom.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.stream.Collectors;

import tj.takom.salom.R;
import tj.takom.salom.activities.settings.VerifyActivity;
import tj.takom.salom.activities.settings.VerifyStepsActivity;
import tj.takom.salom.widgets.camera.CameraView;
import tj.takom.salom.widgets.rows.RowPassportItem;

/** Identity verification: the location step, document photos taken with the in-app camera and submitted to the server. */
public class VerifyTest extends SignedInTest {

    /** Takes a photo with the camera on screen and sends it from the preview. */
    static void takeAndSendPhoto(CameraView camera, View takeButton, Activity a) {
        waitRunning("the camera", () -> camera.getCameraSession() != null && takeButton.isEnabled());
        Dialog before = ShadowDialog.getLatestDialog();
        takeButton.performClick();
        waitRunning("the photo preview", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class).stream()
                .filter(b -> b.getText().toString().equals(a.getString(R.string.send))).findFirst().get().performClick();
    }

    /** Waits for the error dialog of a document submit and returns it. */
    static AlertDialog awaitError(VerifyStepsActivity steps) {
        AlertDialog old = steps.errorDialog;
        waitRunning("the submit answer", () -> steps.errorDialog != old && steps.errorDialog.isShowing());
        assertEquals(steps.getString(R.string.error_read_mrz),
                ((TextView) steps.errorDialog.findViewById(android.R.id.message)).getText().toString());
        return steps.errorDialog;
    }

    @Test
    public void passportIsSentAnywayAfterThreeReadErrorsThenSelfieCompletesApplication() {
        signIn("0161");
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class).putExtra("COUNTRY_CODE", (String) null)).setup().get();
        waitRunning("the document sets", () -> findAll(verify.documentsLayout, RowPassportItem.class).size() == 2);
        findAll(verify.documentsLayout, RowPassportItem.class).stream()
                .filter(r -> r.titleView.getText().toString().equals("passport")).findFirst().get().container.performClick();
        assertEquals("[PASSPORT_FRONT, SELFIE]", verify.pendingDocumentTypes.stream().map(t -> t.name).collect(Collectors.toList()).toString());

        // The location step asks Play services, which is not on this host: the app says it could not take the location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) verify.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        verify.actionButton.performClick();
        waitRunning("the location error", () -> dialogShows(verify.getString(R.string.file_take_location)));
        // Once the location is saved the app starts the steps so:
        VerifyStepsActivity.start(verify, verify.pendingDocumentTypes);
        Intent stepsIntent = shadowOf(verify).getNextStartedActivityForResult().intent;
        VerifyStepsActivity steps = Robolectric.buildActivity(VerifyStepsActivity.class, stepsIntent).setup().get();
        waitRunning("the document camera", () -> steps.cameraFragment != null && steps.cameraFragment.takePictureButton != null);
        for (int i = 1; i <= 3; i++) {
            takeAndSendPhoto(steps.cameraFragment.cameraView, steps.cameraFragment.takePictureButton, steps);
            AlertDialog error = awaitError(steps);
            assertEquals(steps.getString(i < 3 ? R.string.once_again : R.string.send_anyway),
                    error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        waitRunning("the selfie camera", () -> steps.selfieFragment != null && steps.selfieFragment.takeButton != null);
        assertEquals(2, steps.stepIndex);
        takeAndSendPhoto(steps.selfieFragment.cameraView, steps.selfieFragment.takeButton, steps);
        waitRunning("the last submit", steps::isFinishing);
        Intent result = shadowOf(steps).getResultIntent();
        assertEquals("all", result.getStringExtra("steps"));

        shadowOf(verify).receiveResult(stepsIntent, shadowOf(steps).getResultCode(), result);
        waitRunning("the submitted application", () -> verify.finishedText.getVisibility() == View.VISIBLE);
        assertTrue(verify.actionButton.getText().toString().equals(verify.getString(R.string.close)));
    }
}
