/*
 * Decodes an image from a URI off the main thread, bounded by the screen size, applies its
 * rotation and hands the result to a CropImageView if that view still exists. The constructor
 * fixes the size bounds and holds the view weakly. doInBackground returns a CropResult carrying
 * either the bitmap, sample size and degrees, or the exception. onPostExecute delivers that
 * result, or recycles the bitmap when no view takes it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import java.lang.ref.WeakReference;

import tj.takom.salom.utils.imagecropper.CropImageView;

public final class ImageCropTask extends AsyncTask<Void, Void, ImageCropTask.CropResult> {
  public final WeakReference<CropImageView> viewRef;
  public final Context context;
  public final Uri uri;
  public final int maxWidth;
  public final int maxHeight;

  public ImageCropTask(CropImageView cropImageView, Uri uri) {
    this.uri = uri;
    viewRef = new WeakReference<>(cropImageView);
    context = cropImageView.getContext();
    DisplayMetrics metrics = cropImageView.getResources().getDisplayMetrics();
    // Divides by densities above 1: a 1080×1920 px screen at density 3 gives bounds of 360×640,
    // while densities of 1 or less keep the pixel sizes.
    double multiplier = metrics.density > 1.0F?(double)(1.0F / metrics.density):1.0D;
    maxWidth = (int)((double)metrics.widthPixels * multiplier);
    maxHeight = (int)((double)metrics.heightPixels * multiplier);
  }

  public Uri getUri() {
    return uri;
  }

  @Override
  public ImageCropTask.CropResult doInBackground(Void ... params) {
    try {
      if (isCancelled()) {
        return null;
      } else {
        CropBitmapUtils.DecodedBitmap loadResult = CropBitmapUtils.decodeBitmap(context, uri, maxWidth, maxHeight);
        // Checked again after the decode so that a task cancelled meanwhile skips the rotation and
        // returns null.
        if (isCancelled()) {
          return null;
        } else {
          CropBitmapUtils.RotatedBitmap cropResult = CropBitmapUtils.rotateBitmap(loadResult.bitmap, context, uri);
          return new CropResult(uri, cropResult.bitmap, loadResult.sampleSize, cropResult.degrees);
        }
      }
    } catch (Exception e) {
      // Failures become an error result instead of propagating, so onPostExecute still passes them
      // to the view.
      return new CropResult(uri, e);
    }
  }

  @Override
  public void onPostExecute(ImageCropTask.CropResult result) {
    if (result != null) {
      boolean completed = false;
      if (!isCancelled()) {
        CropImageView cropView = viewRef.get();
        if (cropView != null) {
          completed = true;
          cropView.onImageLoaded(result);
        }
      }
      // A bitmap that was not delivered, because the task was cancelled or the view is gone, is
      // recycled here.
      if (!completed && result.bitmap != null) {
        result.bitmap.recycle();
      }
    }

  }

  public static final class CropResult {
    public final Uri uri;
    public final Bitmap bitmap;
    public final int sampleSize;
    public final int rotationDegrees;
    public final Exception error;

    public CropResult(Uri uri, Bitmap bitmap, int sampleSize, int rotationDegrees) {
      this.uri = uri;
      this.bitmap = bitmap;
      this.sampleSize = sampleSize;
      this.rotationDegrees = rotationDegrees;
      error = null;
    }

    public CropResult(Uri uri, Exception error) {
      this.uri = uri;
      bitmap = null;
      sampleSize = 0;
      rotationDegrees = 0;
      this.error = error;
    }
  }
}
