package tj.takom.salom.utils.imagecropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Entry to the image cropper: activity(path)...start(activity) opens CropImageActivity for
 * request code 203, and getActivityResult(data) reads what it returned.
 */
public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    public static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    public static final String EXTRA_FIX_ASPECT_RATIO = "CROP_IMAGE_EXTRA_FIX_ASPECT_RATIO";
    public static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI";
    public static final String EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    /** Starts building a crop of the image at path (a file path or a Uri string). */
    public static ActivityBuilder activity(String path) {
        return new ActivityBuilder(path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path)));
    }

    /** The result CropImageActivity put into data. */
    public static ActivityResult getActivityResult(Intent data) {
        return new ActivityResult(data != null ? (Uri) data.getParcelableExtra(EXTRA_RESULT_URI) : null,
                data != null ? (Exception) data.getSerializableExtra(EXTRA_ERROR) : null);
    }

    /** Options of one crop and the call that opens the cropper. */
    public static final class ActivityBuilder {
        public final Uri source;
        public boolean fixAspectRatio;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** A fixed ratio keeps the crop window square. */
        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            this.fixAspectRatio = fixAspectRatio;
            return this;
        }

        /** Opens CropImageActivity; its result comes to activity's onActivityResult with code 203. */
        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class)
                    .putExtra(EXTRA_SOURCE, source)
                    .putExtra(EXTRA_FIX_ASPECT_RATIO, fixAspectRatio), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** The cropped image's Uri, or the error that stopped the crop. */
    public static final class ActivityResult {
        public final Uri uri;
        public final Exception error;

        public ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
