/*
 * Shows a live camera preview with a rectangular focus overlay, an instruction line and a shutter
 * button, and turns a taken photo into a saved JPEG for the listener. Pressing the button hands
 * pictureCallback to PermissionManager. The callback decodes and crops the image on
 * AppController.stageQueue and writes it to a file. Back on the UI thread, it opens a preview
 * dialog whose send action reports the path to listener. setUserVisibleHint, onResume and
 * setListener start the camera; onPause and a hidden hint stop it, and the screen is kept on in
 * between. pictureCallback and its result handling use the views without null checks, relying on
 * onCreateView having run.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import tj.takom.salom.R;
import tj.takom.salom.app.AppController;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.FocusView;
import tj.takom.salom.widgets.camera.CameraView;

public class VerifyCameraFragment extends SessionFragment {

    /**
     * Receives the absolute path of the cropped JPEG once the user confirms it in the preview
     * dialog.
     */
    public interface PictureSavedListener {
        void onPictureSaved(String path);
    }

    /**
     * These view fields stay null until onCreateView builds them.
     */
    public CameraView cameraView;
    public LinearLayout container;
    public ProgressBar progressBar;
    public Button takePictureButton;
    public TextView passDescriptionText;

    /**
     * True while the fragment is marked as shown to the user; only setUserVisibleHint changes it,
     * and onResume reads it to decide on restarting the camera.
     */
    public boolean hintVisible = false;

    public PictureSavedListener listener;
    /**
     * Which instruction text to show; a value set before the views exist is kept here and applied
     * when they are built.
     */
    public boolean firstPage = true;

    /**
     * Most recent preview dialog; replaced on each successful capture and dismissed in onDestroy
     * if still showing.
     */
    public Dialog dialog;

    /**
     * Null data restores the preview and the button and returns before the progress bar is shown.
     */
    public Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(final byte[] data, final Camera camera) {
            if (data == null) {
                startCamera();
                takePictureButton.setEnabled(true);
                return;
            }
            // Shown on the UI thread before the work is queued; showResult hides it again.
            progressBar.setVisibility(View.VISIBLE);

            // Decoding, rotating, cropping and writing run on the stage queue off the UI thread;
            // only showResult returns to the UI thread.
            AppController.stageQueue.postRunnable(new Runnable() {

                // Kept on the runnable so the finally block and sendPicture can read the outcome;
                // null means no file was written.
                public File photoFile = null;

                public void run() {
                    Bitmap bm;
                    try {
                        bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                        Matrix matrix = new Matrix();
                        // A wider-than-tall image is turned 90 degrees so the crop below works on
                        // a portrait image; a portrait image is copied unrotated.
                        if (bm.getWidth() > bm.getHeight()) {
                            matrix.postRotate(90);
                        }
                        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);

                        // Cuts a full-width band whose height and top offset are both the height
                        // divided by 2.8, truncated: a 1080x2800 image gives a 1080x1000 band
                        // starting at row 1000.
                        int crop = (int) (bm.getHeight() / 2.8);
                        Bitmap f = Bitmap.createBitmap(bm, 0, crop, bm.getWidth(), crop, null, false);
                        // Makes sure the DCIM/Camera folder exists; the output file itself comes
                        // from ImageUtils.createCameraImageFile.
                        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), "Camera");
                        dir.mkdirs();

                        // When no file is created nothing is written and the path passed on stays
                        // null.
                        photoFile = ImageUtils.createCameraImageFile();
                        if (photoFile != null) {
                            FileOutputStream fos = new FileOutputStream(photoFile);
                            // The stream is closed even if compression or flushing throws, and
                            // such an IOException then reaches the catch below.
                            try {
                                f.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                            // Logs the size of the original JPEG data, not of the cropped file.
                            Log.d("VerifyCameraFragment", "onPictureTaken - wrote bytes: " + data.length + " to " + photoFile.getAbsolutePath());
                            ImageUtils.scanMediaFile(Uri.fromFile(photoFile));
                        }
                    } catch (FileNotFoundException e) {
                        // Each failure, including running out of memory on a large image, clears
                        // photoFile so showResult gets a null path.
                        e.printStackTrace();
                        photoFile = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        photoFile = null;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        photoFile = null;
                    } finally {
                        // Runs whether or not writing succeeded, so the UI is restored; if the
                        // fragment is no longer attached to an activity the result is dropped.
                        String path = photoFile != null ? photoFile.getAbsolutePath() : null;
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> showResult(path));
                        }
                    }
                }

                // Hides progress, restarts the preview and re-enables the button first, so the
                // camera is usable again whether or not a file was saved; only a non-null path
                // opens the dialog.
                private void showResult(String path) {
                    progressBar.setVisibility(View.GONE);
                    startCamera();
                    takePictureButton.setEnabled(true);
                    if (path != null) {
                        dialog = ViewUtils.createImagePreviewDialog(getContext(), path,
                                view -> sendPicture(path, view), view -> cancelDialog(view));
                        dialog.show();
                    } else {
                        Log.d("VerifyCameraFragment", "Picture not Saved!");
                    }
                }

                private void cancelDialog(View view) {
                    dialog.dismiss();
                }

                // Delivers the path to listener when one is set and closes the dialog;
                // cancelDialog only closes it, leaving the written file in place and reporting
                // nothing.
                private void sendPicture(String path, View view) {
                    Log.d("VerifyCameraFragment", "Picture Send: " + photoFile);
                    if (listener != null) {
                        listener.onPictureSaved(path);
                    }
                    dialog.dismiss();
                }
            });
        }
    };

    private boolean onCameraTouch(View view, MotionEvent motionEvent) {
        // Focuses at the touch point in view coordinates; returning false leaves the event
        // unconsumed.
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        cameraView.focusToPoint(x, y);
        return false;
    }

    private void onTakePictureClick(View view) {
        try {
            // With an open session the button stays disabled until the callback's null branch or
            // showResult re-enables it, blocking a second capture while one is in flight; without
            // a session the press only tries to start the camera.
            if (cameraView.getCameraSession() != null) {
                view.setEnabled(false);
                PermissionManager.getInstance().takePicture(cameraView.getCameraSession(), pictureCallback);
            } else {
                startCamera();
            }
        } catch (Exception e) {
            // Any failure while starting the capture re-enables the button and shows an error
            // alert.
            view.setEnabled(true);
            ViewUtils.showAlertDialog(getActivity(), getString(R.string.error), getString(R.string.error_take_pic), false);
        }
    }

    public void setListener(PictureSavedListener listener) {
        // Setting the listener also starts the camera, which does nothing until onCreateView has
        // created cameraView.
        this.listener = listener;
        startCamera();
    }

    /**
     * Before onCreateView, the flag is only stored, and onCreateView applies it. Once the text
     * view exists, the flag is stored and the text is also set directly.
     */
    public void updatePassDescription(boolean isFirstPage) {
        firstPage = isFirstPage;
        if (passDescriptionText != null) {
            passDescriptionText.setText(isFirstPage ? R.string.first_page_pass_desc : R.string.second_page_pass_desc);
        }
    }

    /**
     * Keeps the screen on and initialises the camera; it is a no-op before onCreateView, and
     * failures are logged instead of thrown.
     */
    public void startCamera() {
        try {
            Log.e("VerifyCameraFragment", "startCamera: ");
            if (cameraView != null) {
                if (getActivity() != null && getActivity().getWindow() != null) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                cameraView.initCamera(false);
            }
        } catch (Exception e) {
            Log.e("VerifyCameraFragment", "startCamera: " + e.getMessage());
        }
    }

    public void stopCamera() {
        // Closes the session through PermissionManager when one exists; the keep-screen-on flag is
        // cleared either way.
        if (cameraView != null && cameraView.getCameraSession() != null) {
            PermissionManager.getInstance().closeSession(cameraView.getCameraSession(), null, null);
        }

        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frameLayout;
        frameLayout = new FrameLayout(getContext());
        frameLayout.setBackgroundColor(sessionStore.getColor("key_mainBackground"));

        cameraView = new CameraView(getActivity(), false);
        cameraView.setBackgroundColor(Color.BLACK);
        cameraView.setOnTouchListener((view, motionEvent) -> onCameraTouch(view, motionEvent));
        frameLayout.addView(cameraView, ViewUtils.createWrapHeightLinear());

        FocusView focusView = new FocusView(getContext(), FocusView.FocusType.RECTANGLE);
        frameLayout.addView(focusView, ViewUtils.createMatchWidthParams());

        LinearLayout cameraDescriptionLayout = new LinearLayout(getContext());
        cameraDescriptionLayout.setGravity(Gravity.CENTER_VERTICAL);
        cameraDescriptionLayout.setOrientation(LinearLayout.HORIZONTAL);
        cameraDescriptionLayout.setPadding(AppController.scaleCeil(15), AppController.scaleCeil(55), AppController.scaleCeil(15), 0);
        frameLayout.addView(cameraDescriptionLayout, ViewUtils.createMatchWidthParams());

        ImageView cameraImageView = new ImageView(getContext());
        cameraImageView.setImageResource(R.drawable.ic_pass_camera);
        cameraDescriptionLayout.addView(cameraImageView, ViewUtils.createLinearParams(40, 40));

        passDescriptionText = new TextView(getContext());
        passDescriptionText.setText(R.string.first_page_pass_desc);
        passDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        passDescriptionText.setTextColor(Color.WHITE);
        passDescriptionText.setTypeface(ViewUtils.getRobotoTypeface());
        passDescriptionText.setPadding(AppController.scaleCeil(10), 0, 0, 0);
        cameraDescriptionLayout.addView(passDescriptionText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        // Applies any firstPage value stored before the text view existed, replacing the default
        // text set just above.
        updatePassDescription(firstPage);

        this.container = new LinearLayout(getContext());
        this.container.setVisibility(View.GONE);
        this.container.setBackgroundResource(R.drawable.camera_rectangle);
        frameLayout.addView(this.container);

        takePictureButton = new Button(getContext());
        takePictureButton.setTextColor(Color.WHITE);
        takePictureButton.setText(R.string.take_picture);
        takePictureButton.setTypeface(ViewUtils.getRobotoTypeface());
        takePictureButton.setBackground(ViewUtils.createRoundedRectDrawable(sessionStore.getColor("key_tamosColor"), AppController.scaleCeil(3)));
        // The button is 40 scaled units tall, centered at the bottom with a 30-unit bottom margin.
        FrameLayout.LayoutParams fl = ViewUtils.createFrameParams(FrameLayout.LayoutParams.WRAP_CONTENT, AppController.scaleCeil(40), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        fl.setMargins(0, 0, 0, AppController.scaleCeil(30));
        frameLayout.addView(takePictureButton, fl);
        takePictureButton.setOnClickListener(view -> onTakePictureClick(view));

        progressBar = new ProgressBar(getContext());
        frameLayout.addView(progressBar, ViewUtils.createFrameParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Hidden until a picture arrives in pictureCallback.
        progressBar.setVisibility(View.GONE);

        return frameLayout;
    }

    @Override
    public void onDestroy() {
        // Dismisses a still-open preview dialog so it does not outlive the fragment.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Releases the camera session and the keep-screen-on flag while the fragment is in the
        // background.
        stopCamera();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only if the fragment is currently shown to the user. hintVisible is never cleared here.
        if (hintVisible) {
            startCamera();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible always restarts the camera and sets hintVisible; becoming hidden stops
        // it only if it was marked visible, so repeated hidden calls change nothing.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onUserVisible();
            startCamera();
            hintVisible = true;
        } else if (hintVisible) {
            stopCamera();
            hintVisible = false;
        }
        Log.v("VerifyCameraFragment", "setUserVisibleHint: " + isVisibleToUser);
    }

    /**
     * Empty hook called from setUserVisibleHint before the camera starts; being final, subclasses
     * cannot override it.
     */
    public final void onUserVisible() {

    }
}
