/*
 * Shows a full-screen camera preview with a framing rectangle, a shutter button and a progress
 * spinner, and returns each confirmed photo's file path to a PhotoSavedListener. The camera starts
 * when the fragment becomes visible and, once it has been shown, on every resume; it stops on
 * pause or when hidden. A shutter tap takes a picture through PermissionManager into
 * pictureCallback. That callback decodes, rotates and writes a JPEG on AppController.stageQueue,
 * then returns to the UI thread to show a preview dialog whose send button hands the path to the
 * listener. cameraMode, copied from NgnRegisterActivity.documentType, sets both the rectangle's
 * shape and which modes forward the photo.
 */
package unnamed;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import tj.takom.salom.R;
import tj.takom.salom.activities.settings.NgnRegisterActivity;
import tj.takom.salom.app.AppController;
import tj.takom.salom.utils.ImageUtils;
import tj.takom.salom.widgets.camera.CameraView;

public class CameraFragment extends SessionFragment {
    /**
     * Receives the saved file path when the user confirms the preview; if it is null, sending only
     * closes the dialog.
     */
    public PhotoSavedListener photoListener;
    public CameraView cameraView;
    /**
     * The current preview dialog, dismissed in onDestroy if it is still showing.
     */
    public Dialog dialog;
    /**
     * Set the first time the fragment is shown, so that later resumes restart the camera and
     * hiding stops it.
     */
    public boolean startOnResume = false;
    public ImageView takePhotoButton;
    public LinearLayout rectangleLayout;
    public ProgressBar progressBar;
    /**
     * Copied from NgnRegisterActivity.documentType in updateRectangleLayout; mode 3 gives a short
     * strip rectangle, and modes 1, 2 and 3 forward the photo.
     */
    public int cameraMode;
    public interface  PhotoSavedListener {
        void onPhotoSaved(String file);
    }

    /**
     * Truncates the touch point to whole pixels and asks the camera to focus there; returning
     * false leaves the touch event unconsumed.
     */
    private boolean focusOnTouch(View view, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        cameraView.focusToPoint(x, y);
        return false;
    }

    /**
     * The button is disabled at once so repeated taps can't start overlapping captures. It is
     * enabled again in showSaveResult, or here if no camera session is open or an exception is
     * thrown.
     */
    private void onTakePhotoClick(View view) {
        view.setEnabled(false);
        try {
            // Too many failed registration attempts: hand over to the registration screen instead
            if(AppController.getInstance().getIntPref("pref_new_reg_ngn_error_count", 0) >= 3) {
                // With no activity attached the redirect is skipped and the capture goes ahead.
                if(getActivity() != null) {
                    // The cast needs the host to be an NgnRegisterActivity; if it isn't, the catch
                    // below re-enables the button and shows the error alert.
                    ViewUtils.openRegistration(getActivity(), ((NgnRegisterActivity) getActivity()).getType(), null);
                    getActivity().finish();
                    return;
                }
            }
            // Without an open session the button is simply re-enabled, with no message.
            if (cameraView.getCameraSession() != null) {
                PermissionManager.getInstance().takePicture(cameraView.getCameraSession(), pictureCallback);
            } else {
                view.setEnabled(true);
            }
        } catch (Exception e) {
            view.setEnabled(true);
            ViewUtils.showAlertDialog(getActivity(), getString(R.string.error), getString(R.string.error_take_pic), false);
        }
    }

    /**
     * The mode is recorded before the null check, so a later call still sees it. Mode 3 gives a
     * full-width strip 220 scaled units tall with 20-unit side margins, centred vertically; any
     * other mode fills the parent with margins of 20 at the sides, 30 at the top and 55 at the
     * bottom.
     */
    public final void updateRectangleLayout() {
        cameraMode = NgnRegisterActivity.documentType;
        // Made visible before its view exists: the view is sized when the fragment resumes.
        if (rectangleLayout == null) return;

        int margin = AppController.scaleCeil(20f);
        FrameLayout.LayoutParams params1;
        if (cameraMode == 3) {
            params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppController.scaleCeil(220f));
            params1.setMargins(margin, 0, margin, 0);
        } else {
            params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params1.setMargins(margin, AppController.scaleCeil(30f), margin, AppController.scaleCeil(55f));
        }
        params1.gravity = Gravity.CENTER_VERTICAL;
        rectangleLayout.setLayoutParams(params1);
    }

    public void setPhotoListener(PhotoSavedListener photoListener) {
        this.photoListener = photoListener;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {
        // The order of addView calls sets the drawing order: preview at the bottom, then the
        // rectangle, the button, and the spinner on top.
        FrameLayout fragmentContainer = new FrameLayout(getContext());
        fragmentContainer.setBackgroundColor(sessionStore.getColor("key_mainBackground"));


        cameraView = new CameraView(getActivity(), false);
        cameraView.setBackgroundColor(Color.BLACK);
        cameraView.setOnTouchListener((v, event) -> focusOnTouch(v, event));

        fragmentContainer.addView(cameraView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        rectangleLayout = new LinearLayout(getContext());
        rectangleLayout.setBackgroundResource(R.drawable.camera_rectangle);
        fragmentContainer.addView(rectangleLayout);

        takePhotoButton = new ImageView(getContext());
        // A 50-unit square at the bottom centre; the 10-unit bottom margin is set afterwards on
        // the same params object, so it applies at the first layout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(AppController.scaleCeil(50f), AppController.scaleCeil(50f), Gravity.CENTER | Gravity.BOTTOM);
        takePhotoButton.setLayoutParams(layoutParams);
        layoutParams.setMargins(0, 0, 0, AppController.scaleCeil(10f));
        takePhotoButton.setImageResource(R.drawable.ic_take_image);
        // Pressed feedback: a 2-unit inset on touch down, removed on touch up; returning false
        // lets the click listener still fire.
        takePhotoButton.setOnTouchListener((v, event) -> {
            if (event.getAction()==MotionEvent.ACTION_DOWN) {
                int inset = AppController.scaleCeil(2f);
                v.setPadding(inset, inset, inset, inset);
            } else if (event.getAction()==MotionEvent.ACTION_UP) {
                v.setPadding(0, 0, 0, 0);
            }
            return false;
        });
        takePhotoButton.setOnClickListener(v -> onTakePhotoClick(v));
        fragmentContainer.addView(takePhotoButton);

        progressBar = new ProgressBar(getContext());
        fragmentContainer.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progressBar.setVisibility(View.GONE);
        return fragmentContainer;
    }

    @Override
    public void onDestroy() {
        Dialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing()) {
            this.dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The camera session is closed before the superclass pause runs.
        stopCamera();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a fragment that has already been shown restarts its camera here.
        if (this.startOnResume) {
            updateRectangleLayout();
            startCamera();
        }
    }

    /**
     * Any exception from starting the camera is logged and not passed on.
     */
    public final void startCamera() {
        try {
            if (cameraView != null) {
                if (getActivity() != null && getActivity().getWindow() != null) {
                    // This window flag is cleared again in stopCamera.
                    getActivity().getWindow().addFlags(128);
                }
                cameraView.initCamera(false);
            }
        } catch (Exception e) {
            Log.e("NgnCameraActivity", "startCamera: " + e.getMessage());
        }
    }

    /**
     * Closes the camera session only if one exists, and always clears the window flag that
     * startCamera adds.
     */
    public final void stopCamera() {
        CameraView cameraView = this.cameraView;
        if (!(cameraView == null || cameraView.getCameraSession() == null)) {
            PermissionManager.getInstance().closeSession(this.cameraView.getCameraSession(), null, null);
        }
        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().clearFlags(128);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible sizes the rectangle and starts the camera; being hidden stops it only
        // if it was ever started.
        if (isVisibleToUser) {
            updateRectangleLayout();
            startCamera();
            this.startOnResume = true;
        } else if (this.startOnResume) {
            stopCamera();
        }
        Log.v("NgnCameraActivity", "setUserVisibleHint: " + isVisibleToUser);
    }

    /**
     * Runs once for each capture; on success, saving moves off the UI thread so the preview stays
     * responsive.
     */
    public Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            // A null capture restores the preview and the shutter button.
            if (data == null) {
                startCamera();
                takePhotoButton.setEnabled(true);
                return;
            }
            // Spinner shown while the background save runs; showSaveResult hides it.
            progressBar.setVisibility(View.VISIBLE);
            AppController.stageQueue.postRunnable(new Runnable() {

                // Holds the written file; every caught failure resets it to null, so the finally
                // block reports a null path.
                private File savedFile = null;

                @Override
                public void run() {
                    String filePath = null;
                    try {
                        Bitmap bitmap = null;

                        // decodeByteArray gives null for data it can't decode; then nothing is
                        // written and the reported path is null.
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                        Matrix matrix = new Matrix();
                        // The 90-degree rotation applies only on API 26 and above; older devices
                        // keep the bitmap as it was decoded.
                        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            matrix.postRotate(90);
                        }

                        if (bitmap != null) {

                            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                                    matrix, false);
                            // The DCIM/Camera folder is created here, but the target file comes
                            // from ImageUtils.createCameraImageFile; if that returns null, nothing
                            // is written.
                            File mediaFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), "Camera");
                            mediaFolder.mkdirs();
                            this.savedFile = ImageUtils.createCameraImageFile();

                            if (this.savedFile != null) {
                                FileOutputStream fos = new FileOutputStream(this.savedFile);

                                try {
                                    // JPEG at quality 90; the stream is closed in finally even if
                                    // compressing fails.
                                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                                    fos.flush();
                                } finally {
                                    fos.close();
                                }
                                Log.d("NgnCameraActivity", "onPictureTaken - wrote bytes: " + data.length + " to " + this.savedFile.getAbsolutePath());
                                // Registers the new file with the media scanner.
                                ImageUtils.scanMediaFile(Uri.fromFile(this.savedFile));
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        this.savedFile = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.savedFile = null;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        this.savedFile = null;
                    } finally {
                        // Whatever the outcome, the result is posted to the UI thread, so the
                        // spinner and button are restored.
                        if (this.savedFile != null) {
                            filePath = this.savedFile.getAbsolutePath();
                        }
                        // If the fragment has lost its activity, nothing is posted and the shutter
                        // button stays disabled.
                        if (getActivity() != null) {
                            String path = filePath;
                            getActivity().runOnUiThread(() -> showSaveResult(path));
                        }
                    }
                }

                // Always hides the spinner, restarts the preview and re-enables the button; the
                // send/cancel preview dialog opens only when a file was saved.
                private void showSaveResult(String filePath) {
                    progressBar.setVisibility(View.GONE);
                    startCamera();
                    takePhotoButton.setEnabled(true);
                    if (filePath != null) {
                        dialog = ViewUtils.createImagePreviewDialog(getContext(), filePath, view -> sendPhoto(filePath, view), view -> dismissDialog(view));
                        dialog.show();
                    } else {
                        Log.d("NgnCameraActivity", "Picture not Saved!");
                    }
                }

                // Modes 1, 2 and 3 each forward the path to the listener; any other mode only
                // closes the dialog, which closes in every case.
                private void sendPhoto(String filePath, View view) {
                    Log.d("NgnCameraActivity", "Picture Send: " + this.savedFile);
                    if (cameraMode == 2) {
                        if (photoListener != null) {
                            photoListener.onPhotoSaved(filePath);
                        }
                    } else if (cameraMode == 3) {
                        if (photoListener != null) {
                            photoListener.onPhotoSaved(filePath);
                        }
                    } else if (cameraMode == 1) {
                        if (photoListener != null) {
                            photoListener.onPhotoSaved(filePath);
                        }
                    }
                    dialog.dismiss();
                }

                private void dismissDialog(View view) {
                    dialog.dismiss();
                }
            });

        }
    };

}
