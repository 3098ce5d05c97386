package tj.takom.salom.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import tj.takom.salom.R;
import tj.takom.salom.activities.settings.VerifyActivity;
import tj.takom.salom.activities.settings.VerifyStepsActivity;
import tj.takom.salom.widgets.camera.CameraView;
import tj.takom.salom.widgets.rows.RowPassportItem;
import unnamed.PassportFormFragment;

/** Identity verification: the location step, document photos taken with the in-app camera and submitted to the server. */
public class VerifyTest extends SignedInTest {

    /** Takes a photo with the camera on screen and sends it from the preview. */
    static void takeAndSendPhoto(CameraView camera, View takeButton, Activity a) throws IOException {
        takeAndSendPhoto(camera, takeButton, a, null);
    }

    /**
     * Takes a photo with the camera on screen and sends it from the preview; mrz, if not null, is written into the
     * saved photo's JPEG comment segment first, as the printed zone of the page photographed.
     */
    static void takeAndSendPhoto(CameraView camera, View takeButton, Activity a, String mrz) throws IOException {
        waitRunning("the camera", () -> camera.getCameraSession() != null && takeButton.isEnabled());
        Dialog before = ShadowDialog.getLatestDialog();
        takeButton.performClick();
        waitRunning("the photo preview", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        if (mrz != null) {
            File[] photos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
            Path photo = Arrays.stream(photos).max(Comparator.comparing(File::getName)).get().toPath();
            byte[] jpeg = Files.readAllBytes(photo), text = mrz.getBytes(StandardCharsets.US_ASCII);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(jpeg, 0, 2);
            out.write(new byte[]{(byte) 0xFF, (byte) 0xFE, (byte) ((text.length + 2) >> 8), (byte) (text.length + 2)});
            out.write(text);
            out.write(jpeg, 2, jpeg.length - 2);
            Files.write(photo, out.toByteArray());
        }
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

    VerifyActivity verify;

    /** Signs in, chooses the passport set on the verification screen and starts its steps; returns them at the document camera. */
    VerifyStepsActivity passportSteps(String phone) {
        signIn(phone);
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        verify = Robolectric.buildActivity(VerifyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class).putExtra("COUNTRY_CODE", (String) null)).setup().get();
        waitRunning("the document sets", () -> findAll(verify.documentsLayout, RowPassportItem.class).size() == 2);
        findAll(verify.documentsLayout, RowPassportItem.class).stream()
                .filter(r -> r.titleView.getText().toString().equals("passport")).findFirst().get().container.performClick();
        assertEquals("[PASSPORT_FRONT, SELFIE]", verify.pendingDocumentTypes.stream().map(t -> t.name).collect(Collectors.toList()).toString());

        // The location step asks Play services, which is not on this host: the app says it could not take the location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) verify.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        verify.actionButton.performClick();
        waitRunning("the location error", () -> dialogShows("Could not get your location. Check that location is on and try again."));
        // Once the location is saved the app starts the steps so:
        VerifyStepsActivity.start(verify, verify.pendingDocumentTypes);
        Intent stepsIntent = shadowOf(verify).getNextStartedActivityForResult().intent;
        VerifyStepsActivity steps = Robolectric.buildActivity(VerifyStepsActivity.class, stepsIntent).setup().get();
        waitRunning("the document camera", () -> steps.cameraFragment != null && steps.cameraFragment.takePictureButton != null);
        return steps;
    }

    @Test
    public void passportIsSentAnywayAfterThreeReadErrorsThenSelfieCompletesApplication() throws IOException {
        VerifyStepsActivity steps = passportSteps("0161");
        Intent stepsIntent = steps.getIntent();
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

    @Test
    public void passportMrzIsReadIntoFormWhoseEditIsConfirmedToServer() throws IOException {
        VerifyStepsActivity steps = passportSteps("0162");
        // The number's check digit is 5 where 4 is right.
        takeAndSendPhoto(steps.cameraFragment.cameraView, steps.cameraFragment.takePictureButton, steps,
                "P<TJKRAHIMOV<<DILSHOD<<<<<<<<<<<<<<<<<<<<<<<\nA123456785TJK8503150M3109203<<<<<<<<<<<<<<02");
        waitRunning("the passport form", () -> steps.editFragment != null && steps.editFragment.getView() != null);
        PassportFormFragment form = steps.editFragment;
        assertEquals("[DILSHOD, RAHIMOV, A12345678, 03.15.1985, 09.20.2031, TJK, M]", Stream.of(form.firstNameField, form.lastNameField, form.numberField,
                form.birthDateField, form.expirationDateField, form.countryField, form.genderField).map(f -> f.getText().toString()).collect(Collectors.toList()).toString());
        assertFalse(form.document.mrz.passport.validNumber);
        assertTrue(form.document.mrz.passport.validDateOfBirth);

        form.lastNameField.setText("RAKHIMOV");
        form.nextButton.performClick();
        waitRunning("the selfie step", () -> steps.selfieFragment != null);
        JsonObject confirmed = server.documents("+12025550162").get(0).getAsJsonObject("fields").getAsJsonObject("passport");
        assertEquals("RAKHIMOV A12345678", confirmed.get("last_name").getAsString() + " " + confirmed.get("number").getAsString());
    }

    /** A tap on the selfie button before the camera has opened leaves the button usable, so the selfie is then taken and sent. */
    @Test
    public void selfieTappedBeforeTheCameraOpensCanStillBeTaken() throws IOException {
        VerifyStepsActivity steps = passportSteps("0163");
        takeAndSendPhoto(steps.cameraFragment.cameraView, steps.cameraFragment.takePictureButton, steps,
                "P<TJKRAHIMOV<<DILSHOD<<<<<<<<<<<<<<<<<<<<<<<\nA123456785TJK8503150M3109203<<<<<<<<<<<<<<02");
        waitRunning("the passport form", () -> steps.editFragment != null && steps.editFragment.getView() != null);
        steps.editFragment.nextButton.performClick();
        waitUntil("the selfie page", () -> steps.selfieFragment != null && steps.selfieFragment.takeButton != null);
        assertNull(steps.selfieFragment.cameraView.getCameraSession());
        steps.selfieFragment.takeButton.performClick();

        takeAndSendPhoto(steps.selfieFragment.cameraView, steps.selfieFragment.takeButton, steps);
        waitRunning("the last submit", steps::isFinishing);
        assertEquals("all", shadowOf(steps).getResultIntent().getStringExtra("steps"));
    }
}
