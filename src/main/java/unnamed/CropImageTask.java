/*
 * Crops an image on a background thread and hands the outcome back to a CropImageView on the main
 * thread. One constructor takes an in-memory Bitmap and the other takes a Uri with sample
 * dimensions. doInBackground crops from whichever source is set and resizes the crop to the
 * requested size. It then either returns the bitmap or writes it to saveUri and returns that Uri,
 * and any failure is caught and wrapped in a CropResult. onPostExecute delivers the result only if
 * the task was not cancelled and the view is still reachable; otherwise it recycles any bitmap so
 * its memory is released.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import tj.takom.salom.utils.imagecropper.CropImageView;

public final class CropImageTask extends AsyncTask<Void, Void, CropImageTask.CropResult> {

    /**
     * Outcome of one crop: each constructor sets at most one of bitmap, uri or error, and saved
     * tells whether the output was meant to go to a Uri.
     */
    public static final class CropResult {
        public final Bitmap bitmap;
        public final Uri uri;
        public final Exception error;
        public final boolean saved;
        /**
         * Downsampling factor reported by the crop step; the error constructor fixes it at 1.
         */
        public final int sampleSize;

        public CropResult(Bitmap bitmap, int sampleSize) {
            this.bitmap = bitmap;
            this.uri = null;
            this.error = null;
            this.saved = false;
            this.sampleSize = sampleSize;
        }

        public CropResult(Uri uri, int sampleSize) {
            this.bitmap = null;
            this.uri = uri;
            this.error = null;
            this.saved = true;
            this.sampleSize = sampleSize;
        }

        /**
         * Error result: sampleSize falls back to 1, and saved records whether a save target was
         * set when the failure happened.
         */
        public CropResult(Exception error, boolean saved) {
            this.bitmap = null;
            this.uri = null;
            this.error = error;
            this.saved = saved;
            this.sampleSize = 1;
        }
    }

    /**
     * Held weakly so a pending task does not keep the view alive; it may be cleared before
     * onPostExecute runs.
     */
    public final WeakReference<CropImageView> viewRef;
    /**
     * Captured up front so doInBackground can still read the source Uri and write the output even
     * after the weak reference is cleared.
     */
    public final Context context;
    public final Bitmap bitmap;
    public final Uri uri;
    public final float[] cropPoints;
    public final int rotation;
    /**
     * Only meaningful for the Uri source; the Bitmap constructor leaves both sample dimensions at
     * 0.
     */
    public final int sampleWidth;
    public final int sampleHeight;
    public final boolean fixAspectRatio;
    public final int aspectRatioX;
    public final int aspectRatioY;
    public final int reqWidth;
    public final int reqHeight;
    public final boolean flipHorizontally;
    public final boolean flipVertically;
    public final CropImageView.RequestSizeOptions reqSizeOptions;
    public final Uri saveUri;
    public final Bitmap.CompressFormat saveCompressFormat;
    public final int saveCompressQuality;

    /**
     * Bitmap source: uri stays null so doInBackground takes the in-memory path. getContext is
     * called on the view, so a null view throws NullPointerException.
     */
    public CropImageTask(
            CropImageView cropImageView,
            Bitmap bitmap,
            float[] cropPoints,
            int rotateDegrees,
            boolean fixAspectRatio,
            int aspectRatioX,
            int aspectRatioY,
            int reqWidth,
            int reqHeight,
            boolean flipHorizontally,
            boolean flipVertically,
            CropImageView.RequestSizeOptions options,
            Uri saveUri,
            Bitmap.CompressFormat saveCompressFormat,
            int saveCompressQuality) {

        viewRef = new WeakReference<>(cropImageView);
        context = cropImageView.getContext();
        this.bitmap = bitmap;
        this.uri  = null;
        this.cropPoints = cropPoints;
        this.rotation = rotateDegrees;
        this.fixAspectRatio = fixAspectRatio;
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.flipHorizontally = flipHorizontally;
        this.flipVertically = flipVertically;
        this.reqSizeOptions = options;
        this.saveUri = saveUri;
        this.saveCompressFormat = saveCompressFormat;
        this.saveCompressQuality = saveCompressQuality;

        this.sampleWidth = 0;
        this.sampleHeight = 0;
    }

    /**
     * Uri source: bitmap stays null, and sampleWidth and sampleHeight are passed on to the
     * decode-and-crop step.
     */
    public CropImageTask(
            CropImageView cropImageView,
            Uri uri,
            float[]cropPoints,
            int rotateDegrees,
            int sampleWidth,
            int sampleHeight,
            boolean fixAspectRatio,
            int aspectRatioX,
            int aspectRatioY,
            int reqWidth,
            int reqHeight,
            boolean flipHorizontally,
            boolean flipVertically,
            CropImageView.RequestSizeOptions options,
            Uri saveUri,
            Bitmap.CompressFormat saveCompressFormat,
            int saveCompressQuality) {

        viewRef = new WeakReference<>(cropImageView);
        context = cropImageView.getContext();
        this.uri  = uri;
        this.bitmap = null;
        this.cropPoints = cropPoints;
        this.rotation = rotateDegrees;
        this.fixAspectRatio = fixAspectRatio;
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        this.sampleWidth = sampleWidth;
        this.sampleHeight = sampleHeight;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.flipHorizontally = flipHorizontally;
        this.flipVertically = flipVertically;
        this.reqSizeOptions = options;
        this.saveUri = saveUri;
        this.saveCompressFormat = saveCompressFormat;
        this.saveCompressQuality = saveCompressQuality;

    }

    @Override
    public CropResult doInBackground(Void... params) {
        try {
            // A task already cancelled returns null here, which onPostExecute ignores.
            if (!isCancelled()) {

                BitmapUtils.CroppedBitmap ba;
                // Each constructor sets just one of uri or bitmap, so one branch applies; with
                // neither set, the task yields a result with a null bitmap.
                if (uri != null) {
                    ba =
                            BitmapUtils.cropBitmapFromUri(
                                    context,
                                    uri,
                                    cropPoints,
                                    rotation,
                                    sampleWidth,
                                    sampleHeight,
                                    fixAspectRatio,
                                    aspectRatioX,
                                    aspectRatioY,
                                    reqWidth,
                                    reqHeight,
                                    flipHorizontally,
                                    flipVertically);
                } else if (bitmap != null) {
                    ba =
                            BitmapUtils.cropBitmap(
                                    bitmap,
                                    cropPoints,
                                    rotation,
                                    fixAspectRatio,
                                    aspectRatioX,
                                    aspectRatioY,
                                    flipHorizontally,
                                    flipVertically);
                } else {
                    return new CropResult((Bitmap) null, 1);
                }

                // Both sources give an intermediate crop that is then scaled to reqWidth by
                // reqHeight according to reqSizeOptions; this local bitmap shadows the source
                // field.
                Bitmap bitmap =
                        BitmapUtils.resizeBitmap(ba.bitmap, reqWidth, reqHeight, reqSizeOptions);

                // Without a save target, the resized bitmap is returned and the receiver of the
                // result owns it.
                if (saveUri == null) {
                    return new CropResult(bitmap, ba.sampleSize);
                } else {
                    BitmapUtils.writeBitmapToUri(context, bitmap, saveUri, saveCompressFormat, saveCompressQuality);
                    // Once written, the bitmap is no longer needed in memory, so it is recycled
                    // and only the Uri is returned.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    return new CropResult(saveUri, ba.sampleSize);
                }
            }
            return null;
        } catch (Exception e) {
            // Any failure while decoding, cropping, resizing or writing becomes an error result,
            // and saved tells the view whether the failed crop was a save.
            return new CropResult(e, saveUri != null);
        }
    }

    @Override
    public void onPostExecute(CropResult result) {
        // A null result means the task was cancelled before doing any work.
        if (result != null) {
            boolean completeCalled = false;
            if (!isCancelled()) {
                CropImageView cropImageView = viewRef.get();
                if (cropImageView != null) {
                    completeCalled = true;
                    cropImageView.onCropComplete(result);
                }
            }
            // If no view received the bitmap (task cancelled or view collected), it is recycled
            // here so its pixel memory is released; saved results carry no bitmap.
            if (!completeCalled && result.bitmap != null) {
                result.bitmap.recycle();
            }
        }
    }
}
