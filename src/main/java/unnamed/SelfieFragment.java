/*
 * Runs a camera preview with a capture button and, on capture, turns the JPEG bytes into an
 * upright, mirrored image file that the user confirms in a preview dialog. A tap disables the
 * button and asks PermissionManager to take a picture through pictureCallback. That callback moves
 * decoding, transforming and writing onto AppController.stageQueue, then returns to the UI thread
 * to restart the preview, re-enable the button and show the dialog. Saving hands the file path to
 * the SelfieListener. The camera is started and stopped from setUserVisibleHint, restarted in
 * onResume once cameraWanted is set, and the screen is kept on while it runs.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import tj.takom.salom.R;
import tj.takom.salom.activities.settings.NgnRegisterActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.FocusView;
import tj.takom.salom.widgets.camera.CameraView;

public class SelfieFragment extends SessionFragment {

    public static final String TAG = SelfieFragment.class.getSimpleName();
    public FrameLayout ovalFrame;
    public CameraView cameraView;
    public AppCompatButton takeButton;

    /**
     * Set once the fragment becomes visible with its view already built; onResume restarts the
     * camera only when this is true.
     */
    public boolean cameraWanted = false;
    public ProgressBar progressBar;
    /**
     * Preview dialog of the last capture, kept so onDestroy can dismiss it.
     */
    public Dialog dialog;

    public void setListener(final SelfieListener listener) {
        this.listener = listener;
    }

    public SelfieListener listener;

    public interface SelfieListener {
        void onSelfieSaved(String path);
    }

    /**
     * Passed to takePicture; receives the encoded picture bytes, or null.
     */
    public Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, final Camera camera) {
            // With no bytes, the preview is restarted and the button re-enabled so the user can
            // try again, since taking a picture with android.hardware.Camera stops the preview.
            if (data == null) {
                startCamera();
                takeButton.setEnabled(true);
                return;
            }

            // Stays visible until showResult hides it on the UI thread.
            progressBar.setVisibility(View.VISIBLE);

            AppController.stageQueue.postRunnable(new Runnable() {

                // Shared by the try, catch and finally blocks, so a failed write can delete the
                // partial file and report no path.
                private File file = null;

                @Override
                public void run() {
                    try {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        Matrix matrix = new Matrix();

                        // A landscape frame is turned upright: a 1920x1080 decode becomes
                        // 1080x1920.
                        if (bitmap.getWidth() > bitmap.getHeight()) {
                            matrix.postRotate(90);
                        }

                        // mirror the front camera image horizontally
                        float[] mirrorY = {-1, 0, 0, 0, 1, 0, 0, 0, 1};
                        // These matrix values put -1 as the x scale, mapping x to -x. createBitmap
                        // moves the transformed bounds back to the origin, so the flip does not
                        // push the image out of frame.
                        Matrix matrixMirrorY = new Matrix();
                        matrixMirrorY.setValues(mirrorY);
                        matrix.postConcat(matrixMirrorY);
                        // On API 26 and later, the extra 180-degree turn combined with the
                        // horizontal flip gives a net vertical flip.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            matrix.postRotate(180);
                        }
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                        file = ImageUtils.createCameraImageFile();
                        if (file != null) {
                            // The stream is closed in finally, so the file handle is released even
                            // when compress or flush throws.
                            FileOutputStream outputStream = new FileOutputStream(file);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                                outputStream.flush();
                            } finally {
                                outputStream.close();
                            }
                            Log.d(TAG, "onPictureTaken - wrote bytes: " + data.length + " to " + file.getAbsolutePath());
                            // Registers the new file with the media scanner.
                            ImageUtils.scanMediaFile(Uri.fromFile(file));
                        }
                    } catch (FileNotFoundException e) {
                        // Each failure branch deletes the partly written file and clears file, so
                        // finally reports a null path.
                        e.printStackTrace();
                        if (file != null) {
                            file.delete();
                            file = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (file != null) {
                            file.delete();
                            file = null;
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        if (file != null) {
                            file.delete();
                            file = null;
                        }
                    } finally {
                        // Runs whatever happened, so the progress bar, preview and button are
                        // restored whenever the activity is still attached; path is null on
                        // failure.
                        String path = file != null ? file.getAbsolutePath() : null;
                        // If the fragment is detached, no UI update happens.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> showResult(path));
                        }
                    }
                }

                // Restarts the preview, which the capture stopped, then offers Save and Cancel
                // over a preview of the saved file.
                private void showResult(String path) {
                    progressBar.setVisibility(View.GONE);
                    startCamera();
                    takeButton.setEnabled(true);
                    if (path != null) {
                        dialog = ViewUtils.createImagePreviewDialog(getContext(), path, view -> {
                            onSaveClick(path, view);
                        }, view -> {
                            onCancelClick(view);
                        });
                        dialog.show();
                    } else {
                        Log.d(TAG, "Picture not Saved!");
                    }
                }

                private void onSaveClick(String path, View view) {
                    // The listener is notified before the dialog is dismissed. Without a listener,
                    // the saved file is simply left on disk.
                    if (listener != null) {
                        listener.onSelfieSaved(path);
                    }
                    dialog.dismiss();
                }

                private void onCancelClick(View view) {
                    // Cancel only closes the dialog; the file already written is kept.
                    dialog.dismiss();
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setBackgroundColor(sessionStore.getColor("key_mainBackground"));

        cameraView = new CameraView(getActivity(), true);
        cameraView.setBackgroundColor(0xff000000);
        frameLayout.addView(cameraView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        cameraView.setOnTouchListener((view, motionEvent) -> onCameraTouch(view, motionEvent));
        // Above API 19 a circular FocusView overlay is drawn. On API 19 and below an oval drawable
        // frame is used instead, and setUserVisibleHint later resizes it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            frameLayout.addView(new FocusView(getContext(), FocusView.FocusType.CIRCLE), FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        } else {
            ovalFrame = new FrameLayout(getContext());
            ovalFrame.setBackgroundResource(R.drawable.camera_selfie_oval);
            frameLayout.addView(ovalFrame, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(AppController.scaleCeil(15.0f), AppController.scaleCeil(50.0f), AppController.scaleCeil(15.0f), 0);
        frameLayout.addView(linearLayout, ViewUtils.createMatchWidthParams());


        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.ic_selfie);
        imageView.setColorFilter(Color.WHITE);
        linearLayout.addView(imageView, ViewUtils.createLinearParams(40, 40));

        TextView textView = new TextView(getContext());
        textView.setText(R.string.selfie_desc);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(ViewUtils.getRobotoTypeface());
        textView.setPadding(AppController.scaleCeil(10.0f), 0, 0, 0);
        // Zero width with weight 1 lets the text take the space left beside the icon.
        linearLayout.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        takeButton = new AppCompatButton(getContext());
        takeButton.setPadding(AppController.scaleCeil(10.0f), 0, AppController.scaleCeil(10.0f), 0);
        takeButton.setTypeface(ViewUtils.getRobotoTypeface(), Typeface.BOLD);
        takeButton.setGravity(Gravity.CENTER);
        takeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
        takeButton.setTextColor(AppController.getColorRes(R.color.white_color));
        takeButton.setText(R.string.take_picture);
        takeButton.setBackground(AppController.getDrawableRes(R.drawable.bg_button_border));

        // The button is pinned at bottom centre, 47 scaled units tall and 25 above the bottom
        // edge.
        FrameLayout.LayoutParams layoutParams = ViewUtils.createFrameParams(FrameLayout.LayoutParams.WRAP_CONTENT, AppController.scaleCeil(47.0f), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, 0, 0, AppController.scaleCeil(25.0f));
        frameLayout.addView(takeButton,
                layoutParams
        );

        takeButton.setOnClickListener(v -> onTakePictureClick(v));

        progressBar = new ProgressBar(getContext());
        frameLayout.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Hidden until a capture is being processed.
        progressBar.setVisibility(View.GONE);

        return frameLayout;
    }

    @Override
    public void onDestroy() {
        // Dismissing before super.onDestroy keeps the preview dialog from outliving the activity
        // window it was shown in.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Sends the touch point in view pixels to the focus call. Returning false leaves the event
     * unconsumed.
     */
    private boolean onCameraTouch(View view, MotionEvent motionEvent) {
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();

        cameraView.focusToPoint(x, y);
        return false;
    }

    private void onTakePictureClick(View v) {
        // Disabled at once to block repeated taps. It is re-enabled when no session exists, when
        // an exception occurs, or when the picture callback finishes.
        v.setEnabled(false);
        try {
            // too many failed attempts: hand over to registration and close
            if (AppController.getInstance().getIntPref("pref_new_reg_ngn_error_count", 0) >= 3 && getActivity() != null) {
                // Triggered when the stored error count is 3 or more. The host activity must be
                // NgnRegisterActivity here; any other host makes the cast throw, and the catch
                // below turns that into the error dialog.
                ViewUtils.openRegistration(getActivity(), ((NgnRegisterActivity) getActivity()).getType(), null);
                getActivity().finish();
                return;
            }

            // Without an open camera session nothing is captured, and the button is re-enabled.
            if (cameraView.getCameraSession() != null) {
                PermissionManager.getInstance()
                        .takePicture(cameraView.getCameraSession(), pictureCallback);
            } else {
                v.setEnabled(true);
            }
        } catch (Exception e) {
            v.setEnabled(true);
            ViewUtils.showAlertDialog(getActivity(), getString(R.string.error), getString(R.string.error_take_pic), false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a pause, the preview is restarted only once the fragment has been made visible.
        if (cameraWanted) {
            startCamera();
        }
    }

    /**
     * Keeps the screen on while the preview runs; exceptions are logged rather than thrown.
     */
    public void startCamera() {
        try {
            if (cameraView != null) {
                if (getActivity() != null && getActivity().getWindow() != null) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                cameraView.initCamera(true);
            }
        } catch (Exception e) {
            Log.e(TAG, "startCamera: " + e.getMessage());
        }
    }

    public void stopCamera() {
        try {
            // Acts only when a session exists: it clears keep-screen-on and closes the session
            // through PermissionManager.
            if (cameraView != null && cameraView.getCameraSession() != null) {
                if (getActivity() != null && getActivity().getWindow() != null) {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                PermissionManager.getInstance()
                        .closeSession(cameraView.getCameraSession(), null, null);
            }
        } catch (Exception e) {
            Log.e(TAG, "stopCamera: " + e.getMessage());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView. With no button yet nothing happens, and
        // cameraWanted stays false.
        if (takeButton == null) {
            return;
        }
        if (isVisibleToUser) {
            takeButton.setVisibility(View.VISIBLE);
            cameraWanted = true;
            startCamera();
        } else {
            stopCamera();
        }
        // Only the oval frame used on API 19 and below is resized, to a height 100 pixels larger
        // than its current width; for example, 720 wide gives 820 tall, centred.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && ovalFrame != null) {
            ovalFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ovalFrame.getWidth() + 100, Gravity.CENTER));
        }
        Log.v(TAG, "setUserVisibleHint: " + isVisibleToUser);
    }
}
